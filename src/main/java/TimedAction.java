// Timed action driven by an animation resource; counts down while running.
public class TimedAction extends Observer
{
    public BattleScreen world;
    public SlotTable3 controller;
    /**
     * With the default -1, onInit reads owner from index 0, the same index as target.
     */
    public int slotOffset;
    public TileSlot resourceHandle;
    public ViewHolder originB;
    public ViewHolder originA;
    public int startValue;
    /**
     * 0 idle, 1 set in begin, 2 running and counting down, 3 interrupted; begin moves to 2 through
     * onRunning here, and onCancel returns to 0.
     */
    public int state;
    /**
     * Loaded from startValue in begin and reduced by onResize only in state 2; reaching zero
     * interrupts with 0.
     */
    public int countdown;
    public int pendingArg;
    public BorderPainter animation;
    public SpriteGroup2 owner;
    public SpriteGroup2 target;

    public void onReset()
    {
    }

    /**
     * Releases the animation, detaches target and returns the handle to ObjectCache before
     * unregistering.
     */
    public void dispose()
    {
        if (animation != null)
        {
            animation.release();
            animation = null;
        }
        if (target != null)
        {
            attachTarget(null);
        }
        if (resourceHandle != null)
        {
            ObjectCache.release(resourceHandle);
            resourceHandle = null;
        }
        unregister();
    }

    public boolean isBusy()
    {
        if (resourceHandle != null && resourceHandle.isActive())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void onResize(int pos, int delta)
    {
        // With countdown 100 and delta 40: 60, then 20, then -20, which triggers interrupt(0).
        if (state == 2 && countdown > 0)
        {
            countdown -= delta;
            if (countdown <= 0)
            {
                interrupt(0);
            }
        }
    }

    public void onStart()
    {
        finish();
    }

    public TimedAction(BattleScreen world, ViewHolder originB, ViewHolder originA)
    {
        this.world = world;
        this.originB = originB;
        this.originA = originA;

        slotOffset = -1;
        controller = Engine.getInstance().getSlotTable();
        state = 0;
        pendingArg = 0;
    }

    /**
     * onInit must have run so target and owner are set; countdown restarts from startValue each
     * time.
     */
    public void begin(boolean unused)
    {
        target.bringToFront();
        owner.setVisible(true);
        Engine.getInstance().clearKeys();
        countdown = startValue;
        register();
        state = 1;
        onRunning();
    }

    /**
     * onReset runs before state 3 and onCancel, which here hides owner, unregisters and passes
     * pendingArg to world.
     */
    public void interrupt(int arg)
    {
        onReset();
        Engine.getInstance().clearKeys();
        pendingArg = arg;
        state = 3;
        onCancel();
    }

    public boolean canInterrupt()
    {
        return false;
    }

    public final void finish()
    {
        // Does nothing while owner is unset, which is the case before onInit.
        if (owner != null)
        {
            owner.setVisible(false);
            onReset();
            unregister();
        }
    }

    public void onRunning()
    {
        state = 2;
    }

    public void onInit()
    {
        // acquireHandle must run first: the handle's holder supplies target from index 0, owner
        // from 1+slotOffset and frames from 3.
        DataReader stream = resourceHandle.holder;
        target = SpriteGroup2.fromObject(stream.get(0));
        owner = SpriteGroup2.fromObject(stream.get(1 + slotOffset));
        SpriteFrames frames = SpriteFrames.castFrom(stream.get(3));
        animation = new BorderPainter(owner, frames);
    }

    public final void attachTarget(SpriteGroup2 parent)
    {
        target.setParent(parent);
    }

    public void acquireHandle()
    {
        resourceHandle = ObjectCache.acquire(65538);
    }

    public void onCancel()
    {
        owner.setVisible(false);
        unregister();
        state = 0;
        Engine.getInstance().clearKeys();
        // world receives the argument given to interrupt, 0 when the countdown ran out.
        world.onAction(pendingArg);
    }
}
