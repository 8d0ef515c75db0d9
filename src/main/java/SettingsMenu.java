public final class SettingsMenu extends TimedAction {

    public SettingsMenu(BattleScreen screen, ViewHolder target, ViewHolder origin) {
        super(screen, target, origin);
        this.slotOffset = SLOT_OFFSET;
        this.startValue = START_VALUE;
    }

    public final void onStart() {
        super.onStart();
        selector.addChild(target);
    }

    public final void begin(boolean fast) {
        // configure dialog
        TetrisPlayer table = world.soundPlayer;
        rightPanel.setFont(table.getFont());
        ByteString builder = new ByteString();

        builder.concat(table.getTitle());
        leftPanel.setTextData(builder);
        originB.push(TextUtil.getDescText(3));
        originB.push(11);

        super.begin(fast);
    }

    public final void onRunning() {
        world.owner.update();
        selector.setActive(true);
        super.onRunning();
    }

    public final void onInit() {
        super.onInit();
        DataReader reader = slot.holder;
        selector = SpriteGroup2.readFrom(reader.readAt(0));
        rightPanel = LineLayout.load(reader.readAt(1));
        leftPanel = LineLayout.load(reader.readAt(2));
    }

    public final void onReset() {
        super.onReset();
        selector.setActive(false);
    }

    public final void dispose() {
        if (selector != null) {
            selector.setParent((SpriteGroup2) null);
            selector = null;
        }
        if (slot != null) ObjectCache.release(slot);
        super.dispose();
    }

    public final void acquireHandle() {
        super.acquireHandle();
        slot = ObjectCache.acquire(163845);
    }

    public final boolean isBusy() {
        return slot != null && slot.isActive() && super.isBusy();
    }

    public LineLayout leftPanel;
    public LineLayout rightPanel;
    public SpriteGroup2 selector;
    public TileSlot slot;

    private static final int SLOT_OFFSET = 0;
    private static final int START_VALUE = 0;
}
