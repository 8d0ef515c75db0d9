/**
 * A TimedAction modal with a label and a menu panel. acquireHandle takes cache entry 196614, and
 * onInit later reads the label and panel from its holder entries 0 and 1, so acquireHandle must
 * run before onInit. onStart puts the label under the target and lays out the panel. onRunning
 * selects item 0 and shows the label, and onReset hides it. getCommand returns the flags of the
 * selected item. dispose detaches the label and releases the cached entry.
 */
public final class ModalScreen extends TimedAction
{
    public TileSlot link;
    public SpriteGroup2 label;
    public MenuList panel;
    
    public final void dispose() {
        if (this.label != null) {
            this.label.setParent((SpriteGroup2)null);
            this.label = null;
        }
        if (this.link != null) {
            ObjectCache.release(this.link);
        }
        super.dispose();
    }
    
    public ModalScreen(final BattleScreen battleScreen, final ViewHolder viewHolder, final ViewHolder viewHolder2) {
        super(battleScreen, viewHolder, viewHolder2);
        this.slotOffset = 0;
        this.startValue = 0;
    }
    
    /**
     * The originB text and the command -68 are set before super.begin, so they are in place when
     * the base begin runs.
     */
    public final void begin(final boolean b) {
        this.originB.setText(TextUtil.getDescText(1));
        this.originB.setCommand(-68);
        super.begin(b);
    }
    
    /**
     * Busy only when the entry is held and active and the base is busy too.
     */
    public final boolean isBusy() {
        return this.link != null && this.link.isActive() && super.isBusy();
    }
    
    /**
     * A scrolling panel allows interruption even when the base would refuse.
     */
    public final boolean canInterrupt() {
        return this.panel.scrolling || super.canInterrupt();
    }
    
    public final void onRunning() {
        this.panel.selected = -1;
        this.panel.selectWith(0, true);
        this.label.setVisible(true);
        super.onRunning();
    }
    
    public final void onInit() {
        super.onInit();
        final DataReader holder = this.link.holder;
        this.label = SpriteGroup2.fromObject(holder.get(0));
        this.panel = MenuList.cast5(holder.get(1));
    }
    
    public final void onReset() {
        super.onReset();
        this.label.setVisible(false);
    }
    
    public final void onStart() {
        super.onStart();
        this.label.setParent(this.target);
        LayoutHelper.arrangeLayout(this.panel, 0);
    }
    
    public final void acquireHandle() {
        super.acquireHandle();
        this.link = ObjectCache.acquire(196614);
    }
    
    /**
     * Assumes a valid selection; onRunning sets it to item 0.
     */
    public final int getCommand() {
        return this.panel.itemAt(this.panel.selected).flags;
    }
}
