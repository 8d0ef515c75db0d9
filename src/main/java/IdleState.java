// Play state id 1: the player is set up but the round has not begun (TetrisPlayer.IsStarting, EnterIntro leaves it).
public final class IdleState extends ActorState
{
    public IdleState(TetrisPlayer owner, Board context)
    {
        super(owner, context);
    }

    public final byte getType()
    {
        return 1;
    }

    public final void update(int time, int dt)
    {
    }
}
