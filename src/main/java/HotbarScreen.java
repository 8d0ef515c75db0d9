/**
 * Menu screen with 14 slots, indexed 0 to 13, each holding a two-entry list that mirrors whether
 * that index is selected in SaveData. start creates the tutorial reader only when play has not
 * started. load builds the two button painters and reads the bar and info widgets. show then hides
 * every slot whose play-state count is below zero, copies the saved choices into the lists and
 * centres the bar. dispatch writes list changes back to SaveData, and isUnlocked for id 16 turns
 * the selected indices into a new play setup before calling the superclass. Each change sets the
 * dispatcher's active flag from saveData.isEnabled.
 */
public final class HotbarScreen extends MenuScreen2 {
    public ToggleSlot bar;
    public LineLayout info;
    public BorderPainter leftButton;
    public BorderPainter rightButton;
    public TreeReader tutorial;

    public HotbarScreen() {
        super(13, 2785365);
        // -1 means no slot has been chosen yet; show replaces it with the first valid index and
        // passes it to layoutColumns.
        this.lastIndex = -1;
    }

    public final boolean isComplete() {
        // With no tutorial reader (play already started) only the superclass decides; otherwise
        // the reader's data must be present as well.
        return super.isComplete() && (this.tutorial == null || this.tutorial.hasData());
    }

    public final void dispose() {
        if (this.rightButton != null) {
            this.rightButton.release();
            this.rightButton = null;
        }
        if (this.leftButton != null) {
            this.leftButton.release();
            this.leftButton = null;
        }
        if (this.tutorial != null) {
            this.tutorial.release();
            this.tutorial = null;
        }
        super.dispose();
    }

    public final void show() {
        super.show();
        SaveData saveData = Engine.getInstance().getSave();
        PlayState playState = Engine.getInstance().getPlayState();
        
        if (this.tutorial != null) {
            playState.loadRecords(this.tutorial);
        }

        for (int i = 0; i < 14; i++) {
            // A count of -1 or less marks an index with no entry, and its slot is disabled and
            // hidden.
            boolean valid = playState.getCount(i) > -1;
            ToggleSlot slot = owner.itemAt(i);
            
            if (valid) {
                MenuList listData = (MenuList) slot.childAt(1);
                slot.linked = listData;
                // The list shows entry 1 when the index is saved as selected, and entry 0
                // otherwise.
                LayoutHelper.arrangeLayout(listData, saveData.isSelected(i) ? 1 : 0);
                // Only the first valid index is taken, and only while lastIndex is still -1, so a
                // later show keeps the earlier value.
                if (this.lastIndex == -1) {
                    this.lastIndex = i;
                }
            }
            slot.setEnabled2(valid);
            slot.setVisible(valid);
        }

        ListLayout.layoutColumns(owner, 0, this.lastIndex);
        dispatcher.setActive(saveData.isEnabled());
        short w = this.info.getStart();
        // Centres the bar in a width of 216: an info width of 100 gives x = 58.
        short x = (short) ((216 - w) / 2);
        this.bar.setBounds(x, bar.posY, w, bar.height);
    }

    private void syncSlotsWithState() {
        SaveData sd = Engine.getInstance().getSave();
        PlayState ps = Engine.getInstance().getPlayState();
        int count = owner.getCount();
        
        // True whenever the saved mode differs from the number of filled play-state entries. Every
        // enabled slot then shows entry 1 and is saved as selected; otherwise every enabled slot
        // is cleared.
        boolean isFull = (sd.getMode() != ps.countFilled());

        for (int i = 0; i < count; i++) {
            ToggleSlot slot = owner.itemAt(i);
            if (slot.enabled) {
                MenuList list = (MenuList) slot.childAt(1);
                list.selectAt(isFull ? 1 : 0);
                sd.setSelected(i, isFull);
                dispatcher.setActive(isFull);
            }
        }
    }
    
    public final boolean dispatch(Cell origin, int eventCode, int param) {
        boolean processed = super.dispatch(origin, eventCode, param);
        // Event -106 with param 1 from a child list, not from the slot container, stores that
        // list's choice for the current slot, where entry 1 means selected.
        if (eventCode == -106 && param == 1 && origin != owner) {
            SaveData saveData = Engine.getInstance().getSave();
            MenuList list = (MenuList) origin;
            saveData.setSelected(owner.selected, list.selected == 1);
            dispatcher.setActive(saveData.isEnabled());
        }
        return processed;
    }

    public final boolean isUnlocked(int id) {
        if (id == 16) {
            PlayState ps = Engine.getInstance().getPlayState();
            SaveData saveData = Engine.getInstance().getSave();
            
            // When saveData.isEnabled is false the request is allowed at once, and the superclass
            // is not asked.
            if (!saveData.isEnabled()) {
                return true;
            }

            // Starts play type 2 with the saved mode, then numbers the selected indices in order.
            // With indices 2 and 5 selected, position 0 gets index 2's count as its mark and 2 as
            // its slot, and position 1 gets index 5's.
            ps.start((byte) 2, saveData.getMode());
            saveData.mode = 2;
            int counter = 0;

            for (int i = 0; i < 14; i++) {
                if (saveData.isSelected(i)) {
                    ps.setMark(ps.getCount(i), counter);
                    ps.setSlot(i, counter);
                    counter++;
                }
            }
            
            // If the save can advance, the request goes on to the superclass as id 21.
            if (Engine.getInstance().getSave().canAdvance()) {
                id = 21;
            }
        } else if (id == 50) {
            this.syncSlotsWithState();
        }
        
        return super.isUnlocked(id);
    }

    public final void load() {
        super.load();
        DataReader root = this.data;
        
        this.rightButton = new BorderPainter(
            SpriteGroup2.fromObject(root.get(4)), 
            SpriteFrames.castFrom(root.get(5))
        );
        this.rightButton.invalidate();
        
        this.leftButton = new BorderPainter(
            SpriteGroup2.fromObject(root.get(6)), 
            SpriteFrames.castFrom(root.get(7))
        );
        
        if (this.tutorial != null) {
            // The table is read from the source that start loaded; the reader exists only when
            // play had not started.
            this.tutorial.loadTable();
        }
        
        this.bar = ToggleSlot.from(root.get(8));
        this.info = LineLayout.fromObject(root.get(9));
    }

    public final void start() {
        super.start();
        if (!Engine.getInstance().getPlayState().started) {
            this.tutorial = new TreeReader();
            this.tutorial.loadSource();
        }
    }
}
