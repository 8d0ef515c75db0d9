/**
 * Sets up a board panel whose layout depends on whether its id is 15, builds two border-painted
 * buttons from its data, and lays out the text stored at the data index given by level. load must
 * run before tick or dispose, since both use the data and slot table it prepares. On the hard
 * layout tick keeps slot 2 showing the title image, and dispose releases the buttons and clears
 * slot 2 before handing over to the parent.
 */
public final class BattleScene extends BoardPanel {

    public BorderPainter leftButton;
    public BorderPainter rightButton;
    public int level;

    public BattleScene(int id, int x, int level) {
        super(id, x);

        this.level = level;
    }

    @Override
    public final void load() {
        super.load();

        DataReader d = data;
        SpriteGroup2 frames  = (SpriteGroup2) d.get(5);
        SpriteFrames layout  = (SpriteFrames) d.get(6);
        // Data entries 5 and 6 give the right button's sprite group and frame layout; entries 7
        // and 8 give the left button's.
        rightButton = new BorderPainter(frames, layout);
        rightButton.bringToFront();
        frames = (SpriteGroup2) d.get(7);
        layout = (SpriteFrames) d.get(8);
        leftButton = new BorderPainter(frames, layout);

        boolean hard = isHard();

        // Both layouts end at the same bottom edge, 132 + 107 = 239 on the hard layout and 58 +
        // 181 = 239 otherwise, so only the top moves.
        int y      = hard ? 132 : 58;
        int height = hard ? 107 : 181;

        board.setBounds((short) 8, (short) y, (short) 200, (short) height);
        board.wrap = !hard;

        SpriteGroup2 bg = (SpriteGroup2) board.childAt(1);
        bg.setPosition((short) 0, (short) 0);

        SpriteGroup2 title = (SpriteGroup2) d.get(4);
        title.setVisible(hard);

        // level doubles as the data index of the text to lay out, so it must name a ByteString
        // entry.
        ByteString text = ByteString.cast(d.get(level));
        LayoutUtil.layoutPair(board, text);
    }

    @Override
    public final void tick() {
        super.tick();

        if (isHard()) {
            SlotTable3 node  = this.slotTable;
            SpriteGroup2 slot      = (SpriteGroup2) data.get(4);
            slot.setVisible(true);
            byte  id     = 2;
            ((ImageSprite) ((Widget) node.getSlot(id).slotImage.getChild(0)).target).setImage(((ImageSprite) slot.childAt(0)).image);
            node.showSlotFully((byte) 2);
        }
    }

    @Override
    public final void dispose() {
        if (rightButton != null) {
            rightButton.release();
            rightButton = null;
        }

        if (leftButton != null) {
            leftButton.release();
            leftButton = null;
        }

        SlotTable3 node  = this.slotTable;

        // Slot 2 is reset only while visible, but its children are detached whenever it exists;
        // super.dispose runs last so the slot table is still usable here.
        if (node.hasSlot((byte) 2)) {

            if (node.isVisible((byte) 2)) {
                node.resetSlot((byte) 2);
            }

            node.detachChildren((byte) 2);
        }

        super.dispose();
    }

    private boolean isHard() {
        return id == 15;
    }

}
