/**
 * 等待状态。
 */
public final class PendingScreen extends ActorState {
    /**
     * Set by defer; the next update resumes the owner once and clears it.
     */
    public boolean pending;

    public PendingScreen(TetrisPlayer p, Board g) {
        super(p, g);
    }

    public final byte getType() { return 2; }

    public final void update(int ms, int n) {
        if (pending) { owner.resume(); pending = false; }
        owner.OnTick(n);
        // Each tick passes n to the owner, and the state switches to 3 once the owner is no longer
        // busy.
        if (!owner.isBusy()) setState((byte) 3);
    }

    public final void onEnter() { owner.resume(); pending = false; }
    public final void onExit() { owner.pause(); }

    /** 推迟 */
    public final void defer() { pending = true; owner.pause(); }
}
