/**
 * Screen step for the result view: it takes a frame from ObjectCache and fills that frame's labels
 * and lamp menu from the engine's PlayState. acquireHandle must run before onInit, because onInit
 * reads frame.holder and initializes the menu created there. onStart attaches root to target,
 * onRunning makes it visible and onReset hides it again. Controller slot 3 follows the state's
 * dirty flag: begin aims that slot's widget at the label shown only when the state is dirty,
 * onRunning shows the slot fully in that case, and onReset clears the slot when it is visible.
 * dispose detaches and releases whatever was set up.
 */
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
        root = SpriteGroup2.fromObject(r.get(0));
        listView = ListComponent.cast3(r.get(2));
        menu.init();
    }

    public final void onRunning()
    {
        listView.refresh();
        listView.alignLayer();
        root.setVisible(true);
        if (Engine.getInstance().getPlayState().dirty)
            controller.showSlotFully((byte)3);
        super.onRunning();
    }

    public final void dispose()
    {
        // Each field is null-checked, so dispose works whichever setup steps have already run.
        if (root != null)
        {
            root.setParent((SpriteGroup2) null);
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
        
        if (controller.isVisible((byte)3))
        {
            controller.resetSlot((byte)3);
        }
    }

    public final void onStart()
    {
        super.onStart();
        root.setParent(target);
    }

    public final void begin(boolean immediate)
    {
        PlayState state = Engine.getInstance().getPlayState();
        DataReader r = frame.holder;

        // For each of state.total entries, labels 4+i and 7+i get resource texts 17+getSlot(i) and
        // 14+pending[i]; with i=1, getSlot 2 and pending 0, label 5 gets resource 19 and label 8
        // gets resource 14.
        for (int i = 0, max = state.total; i < max; ++i)
        {
            LineLayout timeLabel = LineLayout.fromObject(r.get(4 + i));
            timeLabel.setTextData(ByteString.cast(r.get(17 + state.getSlot(i))));
            LineLayout diffLabel = LineLayout.fromObject(r.get(7 + i));
            diffLabel.setTextData(ByteString.cast(r.get(14 + state.pending[i])));
        }

        boolean isAlt = state.paused;
        menu.useAlt = isAlt;
        // The outcome becomes the lamp count, which applyLamps draws after the menu is bound to
        // scene group 11 and given its pair.
        byte count = state.outcome();
        menu.lampCount = count;

        SpriteGroup2 scene = SpriteGroup2.fromObject(r.get(11));
        menu.bindScene(scene);
        menu.setPair((short)89, (short)0);
        menu.applyLamps();

        LineLayout titleLabel = LineLayout.fromObject(r.get(1));
        // The title reads as description text 27, a space, then maxDepth+1, a dash and depth+1;
        // maxDepth 2 and depth 0 give "… 3-1".
        ByteString depthStr = new ByteString(TextUtil.getDescText(27));
        depthStr.concat(ByteStrings.stringToBytes(" "));
        depthStr.concat(new ByteString(state.maxDepth + 1));
        depthStr.concat(ByteStrings.stringToBytes("-"));
        depthStr.concat(new ByteString(state.depth + 1));
        titleLabel.setTextData(depthStr);

        LineLayout label = LineLayout.fromObject(r.get(3));
        label.setVisible(state.dirty);

        // The first child of slot 3's image is cast to Widget and targeted at label 3, the label
        // whose visibility follows dirty.
        PieceSlot record = controller.getSlot((byte)3);
        Widget held = (Widget)record.slotImage.getChild(0);
        held.setTarget(label);

        // Button B gets description text 3 and command 5; button A gets the looked-up text and
        // command 3.
        originB.setText(TextUtil.getDescText(3));
        originB.setCommand(5);

        originA.setText(TextUtil.lookupText(2, -2144403367));
        originA.setCommand(3);

        // Selector item 12 is selected only when the state has changed.
        if (state.changed)
            Engine.getInstance().getSelector().select(12, false);

        super.begin(immediate);
    }
    
}
