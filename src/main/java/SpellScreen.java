/**
 * Menu screen for choosing an entry from a grid of eight rows, read from a tree reader: four
 * columns per row, except row 7, which has one. show loads play state from the reader and enables
 * each slot that its row's count covers. It flags a slot 18 when its cell bit is set, and 17 when
 * its row is below spellCount and the slot is available. Slots are stored in reverse grid order.
 * dispatch updates the HudPanel, the label and the arrow maps as the selection moves. In
 * isUnlocked, flag event 17 or 18 copies the chosen entry's records into play state and save data,
 * then forwards 21 or 16. start, load and dispose create, wire and release the reader, the
 * HudPanel and the engine's scroller and router.
 */
public final class SpellScreen extends MenuScreen2 {
    public TreeReader world;
    public HudPanel particles;
    public SpriteGroup2 cursor;
    public LineLayout labels;
    public ScrollingMap prevButton;
    public ScrollingMap nextBar;
    public ScrollingMap nextButton;
    public SpriteFrames iconRight;
    public SpriteFrames iconLeft;
    public int spellCount;
    public int selectedIndex;
    public int slotCount;
    public boolean hasMap;

    public SpellScreen(int a, int b) {
        super(a, b);
        // Both stay -1 until a selection is made and show has counted the slots.
        this.selectedIndex = -1;
        this.slotCount = -1;
    }

    public final void dispose() {
        if (this.world != null) {
            this.world.release();
            this.world = null;
        }

        Engine.getInstance().getScroller().release();

        if (this.particles != null) {
            this.particles.dispose();
            this.particles = null;
        }

        this.selectedIndex = -1;
        Engine.getInstance().getRouter().clear();
        super.dispose();
    }

    public final boolean isComplete() {
        return super.isComplete() && this.world.hasData() && Engine.getInstance().getRouter().isActive();
    }

    public final void onStart() {
        super.onStart();
        this.prevButton.setVisible(false);
        this.nextBar.setVisible(false);
        this.nextButton.setVisible(false);

        if (this.hasMap) {
            Engine.getInstance().getScroller().finish(-1);
        }
    }

    public final boolean dispatch(Cell source, int eventCode, int param) {
        // a cell that gets the selection turns the reel to it (as in OptionsMenu)
        if (eventCode == -127 && param == 1 && source.parent == this.owner.layer) Engine.getInstance().getScroller().scrollTo(this.owner.selected);
        if (eventCode == 100) {
            // Turns the slot into a flat grid index and splits it four per row: flat 9 is row 2,
            // column 1, and flat 28 is row 7, column 0.
            int flatIndex = this.toIndex(this.owner.selected);
            byte row = (byte) (flatIndex / 4);
            byte col = (byte) (flatIndex % 4);
            PlayState ps = Engine.getInstance().getPlayState();

            // Only a change of entry rebuilds the HudPanel; selecting the same entry again only
            // shows the cursor.
            if (flatIndex != this.selectedIndex) {
                this.selectedIndex = flatIndex;
                this.particles.resetLamps();

                // Rows for which isSeven holds hide the panel and show text 94 only when the cell
                // bit is set. Other rows use the cell value as lampCount, and the marked state
                // picks the alternate look.
                if (PlayState.isSeven(row)) {
                    this.particles.setVisible(false);
                    if (ps.hasCellBit(row, col)) {
                        this.labels.setTextData(TextUtil.getNameText(94));
                    } else {
                        this.labels.setVisible(false);
                    }
                } else {
                    byte cellVal = ps.getCell(row, col);
                    this.particles.lampCount = cellVal;

                    // The label is rewritten only when the panel comes back from hidden, not on
                    // each move within visible rows.
                    if (!this.particles.isVisible()) {
                        this.particles.setVisible(true);
                        this.labels.setTextData(TextUtil.getNameText(95));
                        this.labels.setVisible(true);
                    }

                    boolean isAlt = ps.isCellMarked(row, col);
                    this.particles.useAlt = isAlt;
                    this.particles.applyLamps();
                }
            }
            this.cursor.setVisible(true);
            
        } else if (eventCode == 101) {
            this.cursor.setVisible(false);
            
        } else if (eventCode == 102) {
            // For event 102, param is read as a row.
            byte row = (byte) param;
            PlayState ps = Engine.getInstance().getPlayState();
            boolean isNotSeven = !PlayState.isSeven(row);

            if (isNotSeven) {
                if (ps.hasBit(row)) {
                    this.prevButton.setMap(this.iconLeft);
                    this.nextBar.setMap(this.iconLeft);
                } else {
                    this.prevButton.setMap(this.iconRight);
                    this.nextBar.setMap(this.iconRight);
                }
                // Each row other than the isSeven rows selects its own frame, 7 + 2 × row: row 3
                // selects 13.
                this.nextBar.select(7 + row * 2);
            } else {
                Engine.getInstance().getRouter().select((byte) 2);
            }

            this.prevButton.setVisible(isNotSeven);
            this.nextBar.setVisible(isNotSeven);
            // nextButton shows only on an isSeven row, and only when cell (7, 0) has its bit set.
            this.nextButton.setVisible(!isNotSeven && ps.hasCellBit((byte) 7, (byte) 0));
        }

        return super.dispatch(source, eventCode, param);
    }

    public final void selectSpell(int row, int col) {
        PlayState ps = Engine.getInstance().getPlayState();
        SaveData save = Engine.getInstance().getSave();
        int count = this.world.readAt(row, col);

        // Sets play state to the row, the column and the entry count from the reader, then fills
        // positions 0 to count−1 with the reader's alternate and leaf values.
        ps.setup((byte) row, (byte) col, count);

        for (int i = 0; i < count; i++) {
            ps.setMark(this.world.readAlt(row, col, i), i);
            ps.setSlot(this.world.readLeaf(row, col, i), i);
        }

        // Mode 0, with the level and rank set to this entry's row and column.
        save.mode = 0;
        save.level = (byte) row;
        save.rank = (byte) col;
    }

    private int toIndex(int x) {
        // -1 stays -1; any other slot is reversed, so with 29 slots, slot 0 becomes 28.
        return x == -1 ? -1 : this.slotCount - x - 1;
    }

    private int flatIndex(byte row, byte col) {
        // The opposite of toIndex for a grid position: with 29 slots, row 2, column 1 gives 29 − 9
        // − 1 = 19.
        return this.slotCount - (row * 4 + col) - 1;
    }

    public final void show() {
        super.show();
        byte row, col;
        
        PlayState ps = Engine.getInstance().getPlayState();
        SaveData save = Engine.getInstance().getSave();
        
        ps.load(this.world);
        this.spellCount = ps.level;
        this.slotCount = owner.getCount();
        int slotIdx = this.slotCount - 1;

        for (int consoleIdx = 0; consoleIdx < 8; consoleIdx++) {
            boolean unlocked = consoleIdx < this.spellCount;
            int subSpellCount = consoleIdx < 8 ? this.world.readRoot(consoleIdx) : 0;

            // Row 7 gives one slot and every other row gives four, so 29 slots are walked from the
            // last slot down.
            for (int subIdx = 0; subIdx < 4 && (consoleIdx != 7 || subIdx < 1); subIdx++) {
                boolean available = subIdx < subSpellCount;
                
                owner.itemAt(slotIdx).setEnabled2(available);

                int flags = (byte) 0;
                if (ps.hasCellBit((byte) consoleIdx, (byte) subIdx)) {
                    // 18 wins whenever the cell bit is set, even on a locked row; 17 needs both an
                    // unlocked row and an available slot; all other slots get 0.
                    flags = (byte) 18;
                } else if (!(!unlocked || !available)) {
                    flags = (byte) 17;
                }

                owner.itemAt(slotIdx).flags = (short) flags;
                slotIdx--;
            }
        }

        Engine.getInstance().getScroller().init(this.id, sceneRef, owner);

        row = save.level;
        col = save.rank;
        
        // After a reset, the saved position moves to the next column. From the last column of a
        // row it moves to column 0 of the next row, if that row is below spellCount: with readRoot
        // 3, column 2 of row 1 becomes row 2, column 0. Otherwise the position stays.
        if (ps.reset) {
            if (col >= this.world.readRoot(row) - 1) {
                if ((byte) (row + 1) < this.spellCount) {
                    row = (byte) (row + 1);
                    col = (byte) 0;
                }
            } else {
                col = (byte) (col + 1);
            }
        }

        this.particles.bindScene(this.cursor);
        this.particles.setPair((short) 109, (short) 94);
        this.lastIndex = this.flatIndex(row, col);
        this.prevButton.setVisible(false);
        this.nextBar.setVisible(false);
        this.nextButton.setVisible(false);
        LayoutHelper.arrangeLayoutWithOptions(owner, this.lastIndex, false, false);
    }

    public final boolean isUnlocked(int eventCode) {
        // While the container is hidden, every request is allowed and the superclass is not asked.
        if (!owner.visible) {
            return true;
        }

        if (eventCode == -62) {
            // Event -62 records that the scroller is in use; onStart then finishes it, and canExit
            // waits for it to reach its end.
            this.hasMap = true;
        }

        // Either flag value confirms the stored selection: the HudPanel's scene is unbound, the
        // entry's records are copied, and the request becomes 21 when the save can advance, or 16
        // otherwise.
        if (eventCode == 18 || eventCode == 17) {
            this.particles.bindScene(null);
            int flatIdx = this.selectedIndex;
            int row = (int) (flatIdx / 4);
            int col = (int) (flatIdx % 4);
            
            this.selectSpell(row, col);
            eventCode = Engine.getInstance().getSave().canAdvance() ? 21 : 16;
        }

        return super.isUnlocked(eventCode);
    }

    public final void load() {
        super.load();
        DataReader root = this.data;

        this.cursor = SpriteGroup2.fromObject(root.get(4));
        this.labels = LineLayout.fromObject(root.get(5));
        this.prevButton = ScrollingMap.cast2(root.get(9));
        this.nextBar = ScrollingMap.cast2(root.get(10));
        this.iconRight = SpriteFrames.castFrom(root.get(11));
        this.iconLeft = SpriteFrames.castFrom(root.get(12));
        this.nextButton = ScrollingMap.cast2(root.get(7));

        ((Widget) Engine.getInstance().getRouter().getLayer((byte) 2).children.elementAt(0)).setTarget(this.nextButton);

        this.world.loadTable();
        this.particles.init();
    }

    public final void start() {
        super.start();
        Engine.getInstance().getRouter().ensureSlot();
        this.world = new TreeReader();
        this.world.loadSource();
        this.particles = new HudPanel();
        this.particles.load();
    }

    public final boolean canExit() {
        boolean slotDone = true;
        if (this.hasMap) {
            slotDone = Engine.getInstance().getScroller().isAtEnd();
        }
        return super.canExit() && slotDone;
    }
}
