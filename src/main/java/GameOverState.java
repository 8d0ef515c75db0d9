// Play state id 10: the round has ended (endReason set); it closes the round once on entry.
public final class GameOverState extends ActorState
{
    public GameOverState(TetrisPlayer owner, Board context)
    {
        super(owner, context);
    }

    public final byte getType()
    {
        return 10;
    }

    public final void onEnter()
    {
        owner.FinishRound();
    }

    public final void update(int time, int dt)
    {
    }
}
