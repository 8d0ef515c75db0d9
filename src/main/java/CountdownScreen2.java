public final class CountdownScreen2 extends ActorState
{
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
        if (!this.owner.isRunning()) {
            this.checkGameOver();
        }
        super.update(n, n2);
    }
    
    public final void onExit() {
        if (this.countdown == 0) {
            this.context.advance();
            this.countdown = 10;
        }
    }
}
