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
        player.moveBy(-k);
        if (player.hardDrop || player.isStuck()) {
            if (!player.activePiece.resting) {
                player.lockPiece();
            }
            nextState = 6;
        }
        if (!player.isBusy()) {
            if (!player.activePiece.resting && player.activePiece.canMove(0, 1)) {
                nextState = 4;
            }
            setState((byte) nextState);
        }
        super.update(i, k);
    }

    
    public final void onEnter() {}
}
