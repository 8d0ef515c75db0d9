/**
 * Tone timer - steps a level from 0 to 129 over a fixed duration and
 * starts or stops the two effects registered under ids 11 and 12.
 */
public final class ToneTimer {
    public Cell adsrController;
    public Cell target;
    public Cell gate;
    public SlotTable3 flags;

    public short[] interpBuffer = null;
    public int sampleIndex;
    public int sampleCount;
    public boolean finished;
    public boolean paused;

    public ToneTimer() {
        flags = Engine.getInstance().getSlotTable();
    }

    // -- Lifecycle --

    /**
     * Detaches the linked controller and unregisters both effects.
     */
    public final void release() {
        if (adsrController != null) {
            adsrController.setParent(null);
        }
        // Only 11 is checked because init registers 11 and 12 together.
        if (flags.hasSlot((byte) 11)) {
            flags.unregister((byte) 11);
            flags.unregister((byte) 12);
        }
    }

    /**
     * Per-frame update: keeps the end effect running once finished, unless paused.
     */
    public final void update() {
        // Runs every frame, so effect 12 is started again if it stops while finished.
        if (finished && !paused) {
            armFlag();
        }
    }

    /**
     * Free the interpolation buffer.
     */
    public final void clearTable() {
        interpBuffer = null;
    }

    // -- Timer advance --

    /**
     * Advance the timer by the given units. Past the end, sends the final
     * level and marks the timer finished; once finished, stops effect 11
     * when it reports done.
     */
    public final void advance(int ticks) {
        sampleIndex += ticks;
        if (!finished) {
            if (sampleIndex < sampleCount) {
                // The table has sampleCount / 1000 + 1 entries, so any sampleIndex below
                // sampleCount has an entry.
                int idx = sampleIndex / 1000;
                target.setSize(interpBuffer[idx], (short) 3);
            } else {
                finish();
            }
        } else {
            // Once finished, advance only polls effect 11 and removes it when done.
            if (flags.isFinished((byte) 11)) {
                flags.destroySlot((byte) 11);
            }
        }
    }

    /**
     * Wrap the sample index into the current cycle and clear the state.
     */
    public final void wrapPosition() {
        // A sampleCount of zero throws ArithmeticException. The remainder carries the overshoot
        // into the next cycle.
        sampleIndex %= sampleCount;
        finished = false;
        paused = false;
        gate.setEnabled(false);
    }

    /**
     * Return the number of completed cycles and reset the state.
     */
    public final int stopAndCount() {
        // Throws ArithmeticException when sampleCount is zero.
        int count = sampleIndex / sampleCount;
        sampleIndex = 0;
        finished = false;
        paused = false;
        gate.setEnabled(false);
        return count;
    }

    /**
     * Pause: stop effect 12, set paused, enable the gate,
     * start effect 11.
     */
    public final void pause() {
        disarmFlag();
        paused = true;
        gate.setEnabled(true);
        // Skipped when already visible so a running effect is not restarted.
        if (!flags.isVisible((byte) 11)) {
            flags.showSlotFully((byte) 11);
        }
    }

    /**
     * Build a table stepping from 0 to 129, one entry per 1000 units of length.
     */
    public final void buildTable(int length) {
        sampleCount = length;
        // A length below 1000 divides by zero. For length 5000: 5 steps, base 25, residual 4.
        int baseIncrement = 129 / (length / 1000);
        int residual = 129 - baseIncrement * (length / 1000);
        interpBuffer = new short[length / 1000 + 1];
        interpBuffer[0] = 0;
        for (int i = 1; i < interpBuffer.length; i++) {
            interpBuffer[i] = (short) ((i > 0 ? interpBuffer[i - 1] : 0) + baseIncrement);
            interpBuffer[i] = (short) (interpBuffer[i] + (i < residual ? 1 : 0));
        }
    }

    // -- Internal helpers --

    /**
     * Finish the interpolation: send the final level, start effect 12
     * and mark the timer finished.
     */
    private void finish() {
        // Sends 129 directly because sampleIndex may already be past the table.
        target.setSize((short) 129, (short) 3);
        armFlag();
        finished = true;
    }

    /**
     * Start effect 12 if it is not running.
     */
    private void armFlag() {
        if (!flags.isVisible((byte) 12)) {
            flags.showSlotFully((byte) 12);
        }
    }

    /**
     * Stop effect 12 if it is running and enable the target.
     */
    private void disarmFlag() {
        if (flags.isVisible((byte) 12)) {
            flags.destroySlot((byte) 12);
            target.setEnabled(true);
        }
    }

    /**
     * Load the controllers and register both effects from resource 1245222.
     */
    public final void init() {
        TileSlot handle = ObjectCache.acquire(1245222);
        DataReader pack = handle.holder;
        adsrController = Cell.cast(pack.get(0));
        target = Cell.cast(pack.get(5));
        gate = Cell.cast(pack.get(6));
        this.flags.register(pack, (byte) 11, 1);
        this.flags.register(pack, (byte) 12, 3);
        // The handle is released only after the three cells are read and both effects are
        // registered from the pack.
        ObjectCache.release(handle);
    }

    public final boolean isActive() {
        return flags.isPartial((byte) 11);
    }
}
