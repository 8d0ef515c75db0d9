// Base of the play states of a TetrisPlayer (ids 1..10, see TetrisPlayer.SetState).
public abstract class ActorState
{
    public TetrisPlayer owner;
    public Board context;

    public ActorState(TetrisPlayer owner, Board context)
    {
        this.owner = owner;
        this.context = context;
    }

    public abstract byte getType();

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    // per-frame step while this state runs; the base gives the mode its tick
    public void update(int time, int dt)
    {
        owner.OnTick(dt);
    }

    public boolean isActive()
    {
        return owner.state == this;
    }

    public final void setState(byte id)
    {
        owner.SetState(id);
    }
}
