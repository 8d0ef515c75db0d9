public final class ResultScreen2 extends TimedAction
{

    public HudPanel menu;

    public ListComponent listView;

    public TileSlot frame;

    public SpriteGroup2 root;

    public ResultScreen2(BattleScreen owner, ViewHolder previous, ViewHolder next)
    {
        super(owner, previous, next);
        slotOffset = 1;
        startValue = 0;
    }

    public final void acquireHandle()
    {
        super.acquireHandle();
        frame = ObjectCache.acquire(131076);
        menu = new HudPanel();
        menu.load();
    }

    public final void onInit()
    {
        super.onInit();
        DataReader r = frame.holder;
        root = SpriteGroup2.fromObject(r.objectAt(0));
        listView = ListComponent.castFrom(r.objectAt(2));
        menu.init();
    }

    public final void onRunning()
    {
        listView.reset();
        listView.alignLayer();
        root.setVisible(true);
        if (Engine.getSession().getPlayState().dirty)
            PieceSlot.activate((byte)3);
        super.onRunning();
    }

    public final void dispose()
    {
        if (root != null)
        {
            root.attachTo((SpriteGroup2) null);
            root = null;
        }

        if (menu != null)
        {
            menu.dispose();
            menu = null;
        }

        if (frame != null)
            ObjectCache.release(frame);

        super.dispose();
    }

    public final void onReset()
    {
        super.onReset();
        root.setVisible(false);
        
        if (PieceSlot.isActive((byte)3))
        {
            PieceSlot.release((byte)3);
        }
    }

    public final void onStart()
    {
        super.onStart();
        root.attachTo(target);
    }

    public final void begin(boolean immediate)
    {
        PlayState state = Engine.getSession().getPlayState();
        DataReader r = frame.holder;

        for (int i = 0, max = state.total; i < max; ++i)
        {
            LineLayout timeLabel = LineLayout.fromObject(r.objectAt(4 + i));
            timeLabel.setTextData(ByteString.fromObject(r.objectAt(17 + state.getSlot(i))));
            LineLayout diffLabel = LineLayout.fromObject(r.objectAt(7 + i));
            diffLabel.setTextData(ByteString.fromObject(r.objectAt(14 + state.getDifficulty(i))));
        }

        boolean isAlt = state.paused;
        menu.useAlt = isAlt;
        byte count = state.outcome();
        menu.lampCount = count;

        SpriteGroup2 scene = SpriteGroup2.fromObject(r.objectAt(11));
        menu.bindScene(scene);
        menu.setPair((short)89, (short)0);
        menu.applyLamps();

        LineLayout titleLabel = LineLayout.fromObject(r.objectAt(1));
        ByteString depthStr = new ByteString(TextUtil.getDescText(27));
        depthStr.concat(ByteStrings.stringToBytes(" "));
        depthStr.concat(new ByteString(state.maxDepth + 1));
        depthStr.concat(ByteStrings.stringToBytes("-"));
        depthStr.concat(new ByteString(state.depth + 1));
        titleLabel.setTextData(depthStr);

        LineLayout label = LineLayout.fromObject(r.objectAt(3));
        label.setVisible(state.dirty);

        PieceSlot record = PieceSlot.get((byte)3);
        Widget held = (Widget)record.slotImage.childAt(0);
        held.setTarget(label);

        originB.setLabel(TextUtil.getDescText(3));
        originB.setIcon(5);

        originA.setLabel(TextUtil.lookupText(2, -2144403367));
        originA.setIcon(3);

        if (state.changed)
            Engine.getSession().getAudio().play(12, false);

        super.begin(immediate);
    }
    
}
