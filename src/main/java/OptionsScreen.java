/**
 * Menu screen that shows a play summary and a 14-entry checklist. start creates the scene builder
 * and loads its frame. load builds the two button painters, writes the rating with a " %" suffix
 * and the elapsed time as hours, minutes and seconds into two text lines, and then loads the scene
 * resources. show builds the scene into the list held in data entry 11 and ticks each entry whose
 * play-state index is filled. handleAction realigns that list when item 1 receives action 1.
 */
public final class OptionsScreen extends MenuScreen2 {
    public SceneBuilder scene;
    public BorderPainter btnRight;
    public BorderPainter btnLeft;

    public OptionsScreen(int a, int b) {
        super(a, b);
    }

    public final void dispose() {
        if (this.btnRight != null) {
            this.btnRight.release();
            this.btnRight = null;
        }
        if (this.btnLeft != null) {
            this.btnLeft.release();
            this.btnLeft = null;
        }
        if (this.scene != null) {
            this.scene.release();
            this.scene = null;
        }
        super.dispose();
    }

    public final void show() {
        super.show();
        DataReader root = this.data;
        
        ListComponent slots = ListComponent.cast3(root.get(11));
        SpriteGroup2 targetFrame = SpriteGroup2.fromObject(root.get(10));
        
        // Builds 14 entries into the list from data entry 11, then sets each entry's label and
        // value to its own index.
        this.scene.build(targetFrame, (short) 14, (byte) 1, (byte) 0, (byte) 1, slots);

        for (int i = 0; i < 14; i++) {
            this.scene.setLabel(i, i);
            this.scene.setValue(i, i);
            // An entry is ticked exactly when the play-state index of the same number is filled.
            this.scene.setChecked(i, Engine.getInstance().getPlayState().isFilled(i));
        }

        slots.refresh();
    }

    public final boolean handleAction(ToggleSlot slot, int actionType) {
        boolean handled = false;
        // Action 1 while item 1 is selected realigns the list. Because of the short-circuit `||`,
        // the superclass handler then does not run.
        if (actionType == 1 && this.owner.selected == 1) {
            ListComponent slots = ListComponent.cast3(this.data.get(11));
            slots.alignLayer();
            handled = true;
        }
        return handled || super.handleAction(slot, actionType);
    }

    public final void load() {
        super.load();
        PlayState ps = Engine.getInstance().getPlayState();
        DataReader root = this.data;

        this.btnRight = new BorderPainter(SpriteGroup2.fromObject(root.get(4)), SpriteFrames.castFrom(root.get(5)));
        this.btnRight.invalidate();

        this.btnLeft = new BorderPainter(SpriteGroup2.fromObject(root.get(6)), SpriteFrames.castFrom(root.get(7)));

        ByteString ratingText = new ByteString(ps.rating);
        ratingText.concat(ByteStrings.stringToBytes(" %"));
        LineLayout.fromObject(root.get(8)).setTextData(ratingText);

        LineLayout timerLine = LineLayout.fromObject(root.get(9));
        ByteString hmsText = TextUtil.formatHms(ps.elapsed);
        timerLine.setTextData(hmsText);

        // Arranges the container around lastIndex, which comes from the superclass.
        LayoutHelper.arrangeLayoutWithOptions(owner, this.lastIndex, false, false);
        this.scene.loadResources();
    }

    public final void start() {
        super.start();
        this.scene = new SceneBuilder();
        this.scene.loadFrame();
    }
}
