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
        sceneRoot = SpriteGroup2.fromObject(res.objectAt(0));
        titleLabel = LineLayout.fromObject(res.objectAt(1));
    }

    public final void onRunning()
    {
        PieceSquare.display.refresh();
        sceneRoot.setVisible(true);
        super.onRunning();
    }

    public final void dispose()
    {
        if (sceneRoot != null)
        {
            sceneRoot.attachTo((SpriteGroup2) null);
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
        sceneRoot.attachTo(target);
    }

    public final void begin(boolean immediate)
    {
        StageInfo info = PieceSquare.stageInfo;
        titleLabel.setTextData(TextUtil.lookupText(41 + info.textBase, -2144403367));

        PlayState state = Engine.getSession().getPlayState();
        boolean running = state.isRunning();
        DataReader res = frame.holder;

        SpriteGroup2 title = SpriteGroup2.fromObject(res.objectAt(2));
        title.setVisible(running);
        short offsetY = (short)(running ? 0:59);
        titleLabel.setPosition(PathUtil.getX(titleLabel.getPath()), offsetY);

        if (running)
        {
            ByteString movesStr = ByteString.fromObject(res.objectAt(4 + state.currentSlot()));
            LineLayout label = LineLayout.fromObject(res.objectAt(3));
            label.setTextData(movesStr);
        }

        originB.setLabel(TextUtil.getDescText(6));
        originB.setIcon(11);

        super.begin(immediate);
    }

    public final void interrupt(int code)
    {
        PieceSquare.flushPending();
        super.interrupt(code);
    }

    public final boolean isBusy()
    {
        if (frame != null && frame.isActive() && super.isBusy()) return true;
        return false;
    }
}
