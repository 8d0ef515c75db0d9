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
        tp.prepareSpawn();
        Piece focus = tp.getCurrentPiece();
        if(focus != null && !focus.canPlace(0, 0, 0))
            tp.endReason = 3;
        if(tp.endReason == 0)
        {
            tp.resetTurn();
            tp.dropRequested = false;
            tp.resetFallTimer();
            tp.spawnRow = 19;
            tp.setSpeed(tp.getLevelSpeed());
            setState((byte)4);
        } else
        {
            setState((byte)10);
        }
    }

    public final void onExit()
    {
        TetrisPlayer tp = owner;
        tp.finishSpawn();
        tp.view.update();
    }
}
