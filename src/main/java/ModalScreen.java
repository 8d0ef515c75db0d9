public final class ModalScreen extends TimedAction
{
    public ViewHolder link;
    public SpriteGroup2 label;
    public ListComponent2 panel;
    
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
    
    public final void begin(final boolean b) {
        StateStack.push(TextUtil.getDescText(1));
        StateStack.push(-68);
        super.begin(b);
    }
    
    public final boolean isBusy() {
        return this.link != null && this.link.isActive() && super.isBusy();
    }
    
    public final boolean canInterrupt() {
        return this.panel.isAnimating() || super.canInterrupt();
    }
    
    public final void onRunning() {
        this.panel.clearSelection();
        this.panel.selectWith(0, true);
        this.label.setVisible(true);
        super.onRunning();
    }
    
    public final void onInit() {
        super.onInit();
        final DataReader holder = this.link.holder;
        this.label = SpriteGroup2.fromObject(holder.get(0));
        this.panel = ListComponent2.asListComponent(holder.get(1));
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
    
    public final int getSelectedIndex() {
        return this.panel.itemAt(this.panel.selected).id;
    }
}
