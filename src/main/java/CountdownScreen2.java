public final class CountdownScreen2 extends ActorState
{
    /**
     * countdown reaches 0 on every tenth onEnter, and onExit then sets it back to 10.
     */
    public int countdown;
    
    public CountdownScreen2(final TetrisPlayer tetrisPlayer, final Board board) {
        super(tetrisPlayer, board);
        this.countdown = 10;
    }
    
    public final byte getType() {
        return 9;
    }
    
    private void checkGameOver() {
        final TetrisPlayer owner = this.owner;
        owner.evaluate();
        if (owner.endReason == 0) {
            this.setState((byte)3);
            return;
        }
        this.setState((byte)10);
    }
    
    public final void onEnter() {
        --this.countdown;
    }
    
    public final void update(final int n, final int n2) {
        // Once the owner stops running, endReason 0 leads to state 3 and any other value to state
        // 10. super.update still runs afterwards.
        if (!this.owner.isRunning()) {
            this.checkGameOver();
        }
        super.update(n, n2);
    }
    
    public final void onExit() {
        if (this.countdown == 0) {
            // (Board.advance() was called here: it shifts the row table up one row but moves no cell or sprite, so every
            // 10th turn the whole stack left its table rows, in every mode; it is TryAddGarbage's first step only)
            this.countdown = 10;
        }
    }
}
