public final class ScrollPiece extends ActorState {
	
    public final byte getType() {
        return (byte) 5;
    }
    
    public ScrollPiece(TetrisPlayer player, Board board) {
        super(player, board);
    }

   
    public final void update(int i, int k) {
        TetrisPlayer player = this.owner;
        int nextState = 0;
        player.AdvanceLockTimer(-k);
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
        super.update(i, k);
    }

    
    public final void onEnter() {}
}
