/**
 * An actor state of type 7 that steps its owner while the owner isn't busy. A grounded owner with
 * a positive lockDelay commits a frame. An active landing moves lockTimer by -dt, then adds
 * stepDelay back after each passing checkAnswer until the timer is positive. A failing
 * checkAnswer, or no active landing, switches to state 8; the failing case also finishes
 * placement. The parent update runs on every call.
 */
public final class PlayerController extends ActorState {
   public final byte getType() {
      return 7;
   }

   public PlayerController(TetrisPlayer owner, Board context) {
      super(owner, context);
   }

   public final void onEnter() {
      this.owner.resetState();
   }

   public final boolean isActive() {
      return super.isActive() && !this.owner.landingActive;
   }

   public final void update(int time, int dt) {
      TetrisPlayer owner = this.owner;
      if (!owner.isBusy()) {
         if (owner.isGrounded() && owner.lockDelay > 0) {
            this.context.commitFrame();
         }

         if (owner.landingActive) {
            owner.AdvanceLockTimer(-dt);
            int interval = owner.stepDelay;

            while(owner.lockTimer <= 0) {
               if (!owner.checkAnswer()) {
                  this.setState((byte)8);
                  this.context.finishPlacement();
                  break;
               }

               owner.AdvanceLockTimer(interval);
            }
         }
         else
            this.setState((byte)8);
      }
      super.update(time, dt);
   }
}
