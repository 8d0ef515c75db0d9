/**
 * Timed action that takes cache slot 163845 and reads a selector sprite group and two line layouts
 * from it on init. Before it begins, it fills the left panel with the player's title. The selector
 * is shown while running and hidden on reset, then the slot is released on dispose.
 */
public final class SettingsMenu extends TimedAction {

    public SettingsMenu(BattleScreen screen, ViewHolder target, ViewHolder origin) {
        super(screen, target, origin);
        this.slotOffset = SLOT_OFFSET;
        this.startValue = START_VALUE;
    }

    public final void onStart() {
        super.onStart();
        selector.setParent(target);
    }

    public final void begin(boolean fast) {
        // configure dialog
        TetrisPlayer table = world.player;
        ByteString builder = new ByteString();

        builder.concat(table.GetTitle());
        leftPanel.setTextData(builder);
        originB.setText(TextUtil.getDescText(3));
        originB.setCommand(11);

        super.begin(fast);
    }

    public final void onRunning() {
        world.update();
        selector.setVisible(true);
        super.onRunning();
    }

    public final void onInit() {
        super.onInit();
        DataReader reader = slot.holder;
        // Reads slot.holder, so acquireHandle must have run before onInit.
        selector = SpriteGroup2.fromObject(reader.get(0));
        rightPanel = LineLayout.fromObject(reader.get(1));
        leftPanel = LineLayout.fromObject(reader.get(2));
    }

    public final void onReset() {
        super.onReset();
        selector.setVisible(false);
    }

    public final void dispose() {
        if (selector != null) {
            // Detaches the selector from its parent before dropping the reference, so it is no
            // longer drawn.
            selector.setParent((SpriteGroup2) null);
            selector = null;
        }
        // Releases the slot only if one was acquired, because dispose can run without
        // acquireHandle.
        if (slot != null) ObjectCache.release(slot);
        super.dispose();
    }

    public final void acquireHandle() {
        super.acquireHandle();
        slot = ObjectCache.acquire(163845);
    }

    public final boolean isBusy() {
        // Busy only while a slot exists, its holder has finished loading, and the superclass is
        // still busy.
        return slot != null && slot.isActive() && super.isBusy();
    }

    public LineLayout leftPanel;
    public LineLayout rightPanel;
    public SpriteGroup2 selector;
    public TileSlot slot;

    private static final int SLOT_OFFSET = 0;
    private static final int START_VALUE = 0;
}
