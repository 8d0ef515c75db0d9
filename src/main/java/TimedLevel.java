public final class TimedLevel extends GameLevel2 {

    public final void dispose() {
        super.dispose();
    }

    public final void onFrame(int i, int j) {
        score += j;
        if (score > limit) {
            game.stopClock();
            leave(-65);
        }
    }

    public TimedLevel(int i, int j, int k) {
        super(i, j);
        limit = k;
        displayMode = 1;
    }

    public final void show() {
        super.show();
        if (limit != 0) {
            game.startClock();
        }

        onRefresh();

        if (id == 2) {
            LineLayout.fromObject(textData.getEntry(3)).setArea((short) 0, (short) 0, (short) 240, (short) 400);
        }
    }

    public final boolean isComplete() {
        Engine engine = Engine.getInstance();
        boolean flag = id == 5;
        if (!super.isComplete()) {
            return false;
        }
        if (flag && !engine.getSelector().source.isReady()) {
            return false;
        }
        if (flag && !engine.getLoader().isFinished()) {
            return false;
        } else {
            return true;
        }
    }

    public final void onRefresh() {
        if (id == 5) {
            Selector selector = Engine.getInstance().getSelector();
            if (!selector.source.isReady()) {
                return;
            }
            if (!SettingsStore.isSoundOn()) {
                return;
            }
            selector.select(0, true);
            selector.dirty = true;
        }
    }

    public final boolean handleSwipe(int i) {
        return super.handleTap(i);
    }

    public final void onReset() {
        if (id == 5) {
            Engine.getInstance().getSoftKeys().setMode((byte) 0);
        }
    }

    public final void notifyScene() {
        if (id == 5) {
            super.notifyScene();
        }
    }

    public final void start() {
        super.start();
        if (id == 5) {
            Engine.getInstance().getSelector().source.begin();
        }
    }

    public int score;
    public int limit;
}
