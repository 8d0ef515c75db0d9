// In-game sub-screen 5 (left soft key, command 15, while playing): shows the current mode's name and how-to text (record 9); play resumes when it closes.
public final class ShopScreen extends TimedAction
{
    public TileSlot slot;
    public SpriteGroup2 root;
    public LineLayout nameLabel;
    public LineLayout textLabel;

    public ShopScreen(BattleScreen screen, ViewHolder previous, ViewHolder next)
    {
        super(screen, previous, next);
        slotOffset = 0;
        startValue = 0;
    }

    public final void acquireHandle()
    {
        super.acquireHandle();
        // Record 294921 holds this screen's root and both labels; it stays held until dispose
        // releases it.
        slot = ObjectCache.acquire(294921);
    }

    public final boolean isBusy()
    {
        // True only when the record is loaded and active and the base also reports true, so onInit
        // never reads an unloaded record.
        return slot != null && slot.isActive() && super.isBusy();
    }

    public final void onInit()
    {
        super.onInit();
        DataReader reader = slot.holder;
        // Values 0, 1 and 2 of the record are the root, the mode-name label and the how-to label.
        root = SpriteGroup2.fromObject(reader.get(0));
        nameLabel = LineLayout.fromObject(reader.get(1));
        textLabel = LineLayout.fromObject(reader.get(2));
    }

    public final void onStart()
    {
        super.onStart();
        root.setParent(target);
    }

    public final void begin(boolean immediate)
    {
        TetrisPlayer player = world.player;
        // On each begin the labels take the current player's name and description, and the button
        // gets game text 3 and command 11 before the base begins.
        nameLabel.setTextData(player.GetName());
        textLabel.setTextData(player.getDescription());
        originB.setText(TextUtil.getDescText(3));
        originB.setCommand(11);
        super.begin(immediate);
    }

    public final void onRunning()
    {
        root.setVisible(true);
        super.onRunning();
    }

    public final void onReset()
    {
        super.onReset();
        root.setVisible(false);
    }

    public final void dispose()
    {
        if (root != null)
        {
            root.setParent((SpriteGroup2)null);
            root = null;
        }
        if (slot != null)
        {
            ObjectCache.release(slot);
        }
        super.dispose();
    }
}
