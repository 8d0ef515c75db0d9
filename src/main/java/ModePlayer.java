public final class ModePlayer extends TetrisPlayer {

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

    public final byte getType() {
        return 12;
    }

    public final void dispose() {
        timer.release();

        if (sfx != null) {
            if (input.isKeyHeld((byte) 7)) {
                endPress();
            }
            sfx.stop((byte) 7);
        }

        super.dispose();
    }

    public final void onReset() {
        timer.clearTable();
        super.onReset();
    }

    public final void onStep(int isPaused, int delta) {
        if (getState() != 2) {
            timer.advance(delta);
        }

        super.onStep(isPaused, delta);
    }

    public final int getIdA() {
        return 4;
    }

    public final int getIdB() {
        return 50;
    }

    public final int getIdC() {
        return 51;
    }

    public final int getIdD() {
        return 52;
    }

    public final boolean onActiveChange() {
        return false;
    }

    private void updateTimer() {
        if (timer.done) {
            int count = timer.stopAndCount();
            frameCounter = count * tickLength;
            lastCount = frameCounter;
        }

        if (!isRoot()) {
            return;
        }

        if (hitTest((short) targetX, (short) targetY)) {
            frameCounter = 0;
            actionState = 2;
        } else if (frameCounter == 0) {
            finish(true);
        }
    }

    public final boolean isTimed() {
        return true;
    }

    private void pollInput() {
        if (input.wasPressed((byte) 7)) {
            endPress();
        }

        updateTimer();
    }

    public final void onPostStep() {
        super.onPostStep();

        if (!PlacementRuleSix.debugFlag) {
            frameCounter += tickLength;
        }
    }

    public final boolean canAdvance() {
        return super.canAdvance() && !isBlocked() && !isRunning();
    }

    public final void resetCount() {
        lastCount = 0;
    }

    public final void warnNear(int accumulator) {
        if (lastCount <= 0) {
            return;
        }

        if (accumulator > 39 - lastCount) {
            renderer.flash();
        }
    }

    public final boolean isStopped() {
        return !isRunning();
    }

    public final void onPaused() {
        if (timer.done) {
            timer.pause();
        }
    }

    public final void onStarted() {
        super.onStarted();
        timer.update();
        scheduleAt(39);
    }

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

        DataReader reader = resource.reader;
        seek(8);

        int recordBase = 8 * recordStride;
        targetX = reader.readIntAt(recordBase + 4);
        targetY = reader.readIntAt(recordBase + 5);
        tickLength = reader.readIntAt(recordBase + 6);
        timerLevel = reader.readIntAt(recordBase + 7);

        timer.init();
    }

    public final void onMessage(BattleScreen event) {
        super.onMessage(event);

        int timerId = timer.pending;
        soundPlayer.play(timerId, (byte) 0);
        sfx.play((byte) 7, 200, 10);
    }

    public final void onRefresh() {
        pollInput();
    }

    public final boolean isBlocked() {
        return super.isBlocked() || timer.isBusy() || input.isKeyHeld((byte) 7);
    }
}
