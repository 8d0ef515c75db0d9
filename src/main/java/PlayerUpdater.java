/**
 * Per-frame update of a player: moves the current piece down and handles locking.
 */
public final class PlayerUpdater extends ActorState
{
    public final byte getType()
    {
        return 4;
    }
    
    /**
     * Subtracts dt from the drop timer, then either waits for slot 19 to finish after a hard drop
     * or steps the piece down once per elapsed interval.
     */
    public final void update(int time, int dt)
    {
        TetrisPlayer player = owner;
        player.AdvanceDropTimer(-dt);
        
        SlotTable3 c = Engine.getInstance().getSlotTable();
        if (player.hardDropped)
        {
            if (c.isFinished((byte) 19))
            {
                player.CancelPendingAdd();
            }
        }
        else
        {
            while (player.dropTimer <= 0) // one step per elapsed fall interval
            {
                Piece piece = player.currentPiece;
                if (piece.canMoveBy(0, 1))
                {
                    piece.move(0, 1);
                    player.onMovedDown();
                }
                // State 5 is requested whenever the piece rests and no hard drop is flagged; the
                // loop goes on until the timer is positive again.
                if (!player.hardDropped && !piece.canMoveBy(0, 1))
                {
                    setState((byte) 5);
                }
                // lowestRow only grows, so onRowReached fires once per new lowest row.
                if (player.lowestRow < piece.posY)
                {
                    player.lowestRow = piece.posY;
                    player.onRowReached();
                }
                // Adding the delay is what ends the loop, so GetDropDelay must be positive.
                player.AdvanceDropTimer(player.GetDropDelay());
            }
        }
        
        super.update(time, dt);
    }

    public PlayerUpdater(TetrisPlayer player, Board board)
    {
        super(player, board);
    }
}
