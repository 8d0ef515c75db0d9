/**
 * Actor state type 5. Each update runs the owner's lock timer down by dt. A hard drop or an
 * expired timer locks an unsettled piece and aims for state 6. A state change happens only once
 * the owner is not busy: to 4 if the piece is unsettled and can move down a row, otherwise to the
 * chosen 0 or 6.
 */
public final class ScrollPiece extends ActorState {
	
    public final byte getType() {
        return (byte) 5;
    }
    
    public ScrollPiece(TetrisPlayer player, Board board) {
        super(player, board);
    }

   
    public final void update(int time, int dt) {
        TetrisPlayer player = this.owner;
        int nextState = 0;
        player.AdvanceLockTimer(-dt);
        if (player.hardDropped || player.LockTimerExpired()) {
            if (!player.currentPiece.settled) {
                player.OnPieceLocked();
            }
            nextState = 6;
        }
        if (!player.isBusy()) {
            if (!player.currentPiece.settled && player.currentPiece.canMoveBy(0, 1)) {
                nextState = 4;
            }
            setState((byte) nextState);
        }
        super.update(time, dt);
    }

    
    public final void onEnter() {}
}
