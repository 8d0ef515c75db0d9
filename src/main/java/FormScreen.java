/**
 * Actor state of type 8 that confirms the owner on entry and, on every update, refreshes the owner
 * and switches to state 6 or 9 once the owner is locked but not finished.
 */
public final class FormScreen extends ActorState {

    public FormScreen(TetrisPlayer owner, Board context) {
        super(owner, context);
    }

    public final void onEnter() {
        owner.onConfirm();
    }

    public final byte getType() {
        return 8;
    }

    private void pickMode() {
        setState(owner.awaiting ? (byte) 6 : (byte) 9);
    }

    public final void update(int time, int dt) {
        owner.onRefresh();
        if (owner.isLocked() && !owner.isFinished()) {
            pickMode();
        }
        super.update(time, dt);
    }

}
