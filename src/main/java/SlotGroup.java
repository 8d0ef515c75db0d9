/**
 * Keeps a cached background object, plus the sprite group, menu and two frame painters read from
 * it. open acquires the background from ObjectCache. Once isLoaded reports it active, loadAssets
 * reads the painters, the owner group and the menu, and removes item 12 from the menu in mode 1.
 * refresh deselects every item, applies input icons, selects entry 0 and shows the group;
 * currentValue returns the selected item's flags. dispose unparents the owner and releases the
 * painters and the background.
 */
public final class SlotGroup {
    public BorderPainter secondFrame;
    public BorderPainter firstFrame;
    public TileSlot background;
    public SpriteGroup2 owner;
    public MenuList menu;

    public final boolean isLoaded() {
        return this.background != null && this.background.isActive();
    }

    public final void dispose() {
        if (this.owner != null) {
            // Unparents the owner group before the objects it was read from are released.
            this.setTarget(null);
        }
        if (this.firstFrame != null) {
            this.firstFrame.release();
            this.firstFrame = null;
        }
        if (this.secondFrame != null) {
            this.secondFrame.release();
            this.secondFrame = null;
        }
        if (this.background != null) {
            ObjectCache.release(this.background);
            this.background = null;
        }
    }

    public final void refresh() {
        int count = this.menu.getCount();
        InputDispatcher input = Engine.getInstance().getInput();

        for (int i = 0; i < count; i++) {
            ToggleSlot slot = this.menu.itemAt(i);
            slot.setSelected(false);
            input.applyIcon(slot);
        }

        // Entry 0 is selected only after every item has been deselected.
        this.menu.selectWith(0, true);
        this.owner.refresh();
        this.owner.setVisible(true);
    }

    public final void hide() {
        this.owner.setVisible(false);
    }

    public final int currentValue() {
        int selectedIndex = this.menu.selected;
        // Returns the flags of the selected item, not its index.
        return this.menu.itemAt(selectedIndex).flags;
    }

    private void updateStash() {
        boolean isStashMode = Engine.getInstance().getSave().mode == 1;
        if (isStashMode) {
            // In mode 1 the item with id 12 is removed; the columns are laid out again in every
            // mode.
            int stashIndex = TextUtil.indexOfId(this.menu, 12);
            TextUtil.removeAt(this.menu, stashIndex);
        }
        ListLayout.layoutColumns(this.menu, 0, 0);
    }

    public final void loadAssets() {
        // Needs open first and a loaded background, because everything is read from that
        // background's holder.
        DataReader reader = this.background.holder;

        this.firstFrame = new BorderPainter(SpriteGroup2.fromObject(reader.get(2)), SpriteFrames.castFrom(reader.get(3)));
        this.secondFrame = new BorderPainter(SpriteGroup2.fromObject(reader.get(4)), SpriteFrames.castFrom(reader.get(5)));
        this.owner = SpriteGroup2.fromObject(reader.get(0));
        this.menu = MenuList.cast5(reader.get(1));
        this.updateStash();
    }

    public final void setTarget(SpriteGroup2 target) {
        this.owner.setParent(target);
    }

    public final void open() {
        this.background = ObjectCache.acquire(2326599);
    }
}
