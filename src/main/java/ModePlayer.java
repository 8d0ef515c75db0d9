/**
 * Timed game mode on top of TetrisPlayer. load reads a per-variant record of eight ints giving a
 * target cell, a tick length and a timer level. A ToneTimer advances on each update except in
 * state 2, and every post-step adds the tick length to pending garbage. When the timer finishes,
 * pending garbage becomes its count times the tick length, and the player tries to add it at the
 * target. Tile slot 7 is allocated in attach and released in dispose.
 */
public final class ModePlayer extends TetrisPlayer {

    /**
     * Both stay -1 until load reads the variant record.
     */
    public int targetX = -1;
    public int targetY = -1;
    public int tickLength;
    public int timerLevel = -1;
    public int lastCount;
    public ToneTimer timer;

    public ModePlayer() {
        tickLength = -1;
        timerLevel = -1;
        themeId = 917532;
        spawnMode = 1;
        timer = new ToneTimer();
    }

    public final byte getKind() {
        return 12;
    }

    /**
     * tileRenderer is null if the player was never attached; a still-visible slot 7 gets its
     * garbage effect before the slot is freed.
     */
    public final void dispose() {
        timer.release();

        if (tileRenderer != null) {
            if (slotTable.isVisible((byte) 7)) {
                StartGarbageEffect();
            }
            tileRenderer.releaseSlot((byte) 7);
        }

        super.dispose();
    }

    public final void onReset() {
        timer.clearTable();
        super.onReset();
    }

    /**
     * The timer stays frozen while the state is 2.
     */
    public final void update(int time, int delta) {
        if (GetState() != 2) {
            timer.advance(delta);
        }

        super.update(time, delta);
    }

    public final int GetGameType() {
        return 4;
    }

    public final int getTitleId() {
        return 50;
    }

    public final int getHintId() {
        return 51;
    }

    public final int getLabelId() {
        return 52;
    }

    public final boolean onActiveChange() {
        return false;
    }

    /**
     * Example: a finished timer counting 3 with tickLength 2 gives pendingGarbage 6, which
     * lastCount keeps. A successful add clears pending garbage and sets endReason 2; a failed add
     * with nothing pending marks the player dirty.
     */
    private void updateTimer() {
        if (timer.finished) {
            int count = timer.stopAndCount();
            pendingGarbage = count * tickLength;
            lastCount = pendingGarbage;
        }

        if (!CanAddGarbage()) {
            return;
        }

        if (TryAddGarbage((short) targetX, (short) targetY)) {
            pendingGarbage = 0;
            endReason = 2;
        } else if (pendingGarbage == 0) {
            setDirty(true);
        }
    }

    public final boolean isTimed() {
        return true;
    }

    /**
     * Called from both onLeave and onRefresh; a finished slot 7 plays its effect before the timer
     * is checked.
     */
    private void pollInput() {
        if (slotTable.isFinished((byte) 7)) {
            StartGarbageEffect();
        }

        updateTimer();
    }

    public final void onPostStep() {
        super.onPostStep();

        if (!PlacementRuleSix.debugFlag) {
            // Each step adds one tickLength unless PlacementRuleSix.debugFlag is set.
            pendingGarbage += tickLength;
        }
    }

    public final boolean canProceed() {
        return super.canProceed() && !isBusy() && !isRunning();
    }

    public final void resetCount() {
        lastCount = 0;
    }

    /**
     * Nothing happens until a count has been recorded. Example: lastCount 6 fires onComplete once
     * the accumulator exceeds 33.
     */
    public final void warnNear(int accumulator) {
        if (lastCount <= 0) {
            return;
        }

        if (accumulator > 39 - lastCount) {
            results.onComplete();
        }
    }

    public final boolean isStopped() {
        return !isRunning();
    }

    public final void onScored() {
        if (timer.finished) {
            timer.pause();
        }
    }

    public final void onStarted() {
        super.onStarted();
        timer.update();
        FlashRow(39);
    }

    /**
     * timerLevel stays -1 until load has read it.
     */
    public final void onAfterLoad() {
        super.onAfterLoad();
        timer.buildTable(timerLevel);
    }

    public final void onLeave() {
        pollInput();
        super.onLeave();
    }

    public final void load() {
        super.load();

        DataReader reader = resource.holder;
        setRecordSize(8);

        // Records are eight ints per variant, and entries 4 to 7 are used: variant 2 gives base
        // 16, so ints 20 to 23 are read.
        int recordBase = 8 * variant;
        targetX = reader.getInt(recordBase + 4);
        targetY = reader.getInt(recordBase + 5);
        tickLength = reader.getInt(recordBase + 6);
        timerLevel = reader.getInt(recordBase + 7);

        timer.init();
    }

    /**
     * The timer's view goes to sprite slot 0, and tile slot 7 is allocated here, then freed in
     * dispose.
     */
    public final void attach(BattleScreen event) {
        super.attach(event);

        Cell timerView = timer.adsrController;
        sprites.bindSprite(timerView, (byte) 0);
        tileRenderer.allocSlot((byte) 7, 200, 10);
    }

    public final void onRefresh() {
        pollInput();
    }

    public final boolean isBusy() {
        return super.isBusy() || timer.isActive() || slotTable.isVisible((byte) 7);
    }
}
