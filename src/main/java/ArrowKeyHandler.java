/**
 * Turns two arrow keys, codes 3 and 4, into movement directions on the owning player and repeats
 * the held key. press records the key and moves the player once straight away. tick counts
 * repeatTimer down by the elapsed time, and once it is at zero or below it fires the held key
 * again every 30 units. If the opposite key is pressed while one is held, it becomes pendingKey
 * and wins, and release falls back to whichever key is still held. press and tick share
 * repeatTimer, lastKey and pendingKey; reset clears both keys but leaves the timer.
 */
public final class ArrowKeyHandler {

    public TetrisPlayer owner;
    public int repeatTimer;
    public int lastKey;
    public int pendingKey;

    public final void tick(int dt) {
        // This branch only counts down, so the tick that takes the timer to zero or below fires
        // nothing: a timer of 10 with dt 16 leaves -6, and the key fires on the next tick.
        if (this.repeatTimer > 0) {
            this.repeatTimer -= dt;
            return;
        }

        int keyToFire = (this.pendingKey != 0) ? this.pendingKey : this.lastKey;

        if (keyToFire != 0) {
            this.applyKey(keyToFire);
            // Adding keeps the overshoot instead of dropping it: a timer of -6 becomes 24, so the
            // repeat spacing stays near 30 on average.
            this.repeatTimer += 30;
        }
    }

    private void applyKey(int key) {
        TetrisPlayer player = this.owner;
        if (!player.canAcceptInput()) {
            return;
        }

        switch (key) {
            case 3:
                player.setDirection(0);
                break;
            case 4:
                player.setDirection(1);
                break;
        }
    }

    public final void reset() {
        this.lastKey = 0;
        this.pendingKey = 0;
    }

    // Directions 0 and 1 are the two movement directions, 2 means none.
    private byte keyToDirection(int key) {
        switch (key) {
            case 3:
                return 0;
            case 4:
                return 1;
            default:
                return 2;
        }
    }

    public ArrowKeyHandler(TetrisPlayer player) {
        this.owner = player;
        // The first repeat is held back by 300, the same delay press sets for a newly pressed key.
        this.repeatTimer = 300;
        this.lastKey = 0;
        this.pendingKey = 0;
    }

    public final boolean release(int key) {
        if (key == this.pendingKey) {
            this.pendingKey = 0;
        } else if (key == this.lastKey) {
            // Releasing the held key while the opposite one is pending moves the pending key (or
            // 0) into lastKey, so repeats go on in the other direction.
            this.lastKey = this.pendingKey;
            this.pendingKey = 0;
        }

        return true;
    }

    public final boolean press(int key) {
        byte lastDir = keyToDirection(this.lastKey);
        byte currentDir = keyToDirection(key);

        // An opposite key pressed while one direction is held is kept as pending, so lastKey still
        // applies once this key is released.
        if ((lastDir == 0 && currentDir == 1) ||
            (lastDir == 1 && currentDir == 0)) {
            
            this.pendingKey = key;
            this.repeatTimer = 300;
        } 
        else if (currentDir == 0 || currentDir == 1) {
            this.lastKey = key;
            this.repeatTimer = 300;
        }

        TetrisPlayer player = this.owner;
        // The key is recorded above even when input is refused, so it can still repeat once the
        // player accepts input.
        if (!player.canAcceptInput()) {
            return false;
        }

        boolean handled = true;

        switch (key) {
            case 3:
                player.setDirection(0);
                break;
            case 4:
                player.setDirection(1);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
}
