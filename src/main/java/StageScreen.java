/**
 * Screen step that shows the stage title. acquireHandle takes a frame from ObjectCache, onInit
 * pulls the scene root and the title label from its holder, and begin fills them from SceneManager
 * and PlayState. While play is not finished, group 2 is shown, label 3 gets the current slot's
 * text and the title stays at y 0. Once play is finished, the group is hidden and the title moves
 * down to y 59. onStart attaches the root to target, onRunning shows it and onReset hides it.
 */
public final class StageScreen extends TimedAction
{
    public TileSlot frame;

    public LineLayout titleLabel;
    public SpriteGroup2 sceneRoot;

    public StageScreen(BattleScreen owner, ViewHolder previous, ViewHolder next)
    {
        super(owner, previous, next);
        slotOffset = 0;
        startValue = 6000;
    }

    public final void acquireHandle()
    {
        super.acquireHandle();
        frame = ObjectCache.acquire(229383);
    }

    public final void onInit()
    {
        super.onInit();

        DataReader res = frame.holder;
        sceneRoot = SpriteGroup2.fromObject(res.get(0));
        titleLabel = LineLayout.fromObject(res.get(1));
    }

    public final void onRunning()
    {
        world.sceneRef.invalidate();
        sceneRoot.setVisible(true);
        super.onRunning();
    }

    public final void dispose()
    {
        if (sceneRoot != null)
        {
            sceneRoot.setParent((SpriteGroup2) null);
            sceneRoot = null;
        }

        if (frame != null) ObjectCache.release(frame);
        super.dispose();
    }

    public final void onReset()
    {
        super.onReset();
        sceneRoot.setVisible(false);
    }

    public final void onStart()
    {
        super.onStart();
        sceneRoot.setParent(target);
    }

    public final void begin(boolean immediate)
    {
        SceneManager info = Engine.getInstance().getSceneManager();
        // The title text index is 41 plus the current scene number, so scene 2 reads text 43.
        titleLabel.setTextData(TextUtil.lookupText(41 + info.currentScene, -2144403367));

        PlayState state = Engine.getInstance().getPlayState();
        boolean running = !state.isFinished();
        DataReader res = frame.holder;

        SpriteGroup2 title = SpriteGroup2.fromObject(res.get(2));
        title.setVisible(running);
        // The x coordinate is kept from the label's current path, and only y changes.
        short offsetY = (short)(running ? 0:59);
        titleLabel.setPosition(PathUtil.first(titleLabel.getPath()), offsetY);

        if (running)
        {
            // The moves text comes from resource 4 plus the current slot, and is set only while
            // play is running.
            ByteString movesStr = ByteString.cast(res.get(4 + state.currentSlot()));
            LineLayout label = LineLayout.fromObject(res.get(3));
            label.setTextData(movesStr);
        }

        originB.setText(TextUtil.getDescText(6));
        // Button B gets description text 6 and command 11.
        originB.setCommand(11);

        super.begin(immediate);
    }

    public final void interrupt(int code)
    {
        super.interrupt(code);
    }

    public final boolean isBusy()
    {
        // The screen reports busy only while the frame exists and is active and the base step is
        // also busy.
        if (frame != null && frame.isActive() && super.isBusy()) return true;
        return false;
    }
}
