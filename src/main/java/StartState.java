/**
 * The actor state entered at a turn's start: it spawns the next piece and refreshes hold and turn
 * bookkeeping, then goes to state 4 or, when an end reason is set, to state 10.
 */
public final class StartState extends ActorState
{

    public StartState(TetrisPlayer active, Board board)
    {
        super(active, board);
    }

    public final byte getType()
    {
        return 3;
    }

    public final void onEnter()
    {
        TetrisPlayer tp = owner;
        tp.SpawnNext();
        tp.UpdateCanHold(); // a piece from the queue may be held again (SwapHold allows one hold a piece)
        tp.onTurnStart();
        Piece focus = tp.currentPiece;
        // A spawned piece that cannot sit at its spawn place with rotation 0 ends the game with
        // reason 3.
        if(focus != null && !focus.canPlace(0, 0, 0))
            tp.endReason = 3;
        if(tp.endReason == 0)
        {
            tp.ResetLockTimers();
            tp.hardDropped = false;
            tp.ResetDropTimer();
            tp.lowestRow = 19;
            tp.ResetFallDelay();
            setState((byte)4);
        } else
        {
            setState((byte)10);
        }
    }

    public final void onExit()
    {
        TetrisPlayer tp = owner;
        tp.ShowGhost();
        tp.parent.showPreview();
    }
}
