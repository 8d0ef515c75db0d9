/**
 * A level screen with an optional time limit. onFrame adds frame time into score, and once it
 * passes limit the screen unregisters its group and sends key -65. show registers the group only
 * for a nonzero limit. Id 5 gets selector handling: start ensures a tertiary buffer, refresh
 * auto-selects when sound is on, and completion also waits for that buffer and a ready tracker. On
 * reset id 5 sets scene mode 0, and only id 5 forwards notifyScene. Id 2 stretches data item 3 to
 * 240 by 400.
 */
public final class TimedLevel extends GameLevel2 {

    public final void dispose() {
        super.dispose();
    }

    public final void onFrame(int i, int j) {
        // Example: with limit 5000 and 16 ms frames, the total first passes the limit on frame
        // 313, at 5008.
        score += j;
        if (score > limit) {
            group.unregister();
            Engine.getInstance().getEvents().handleKey(-65);
        }
    }

    public TimedLevel(int i, int j, int k) {
        super(i, j);
        limit = k;
        state = 1;
    }

    public final void show() {
        super.show();
        if (limit != 0) {
            group.register();
        }

        onRefresh();

        if (id == 2) {
            LineLayout.fromObject(data.get(3)).setBounds((short) 0, (short) 0, (short) 240, (short) 400);
        }
    }

    public final boolean isComplete() {
        Engine engine = Engine.getInstance();
        // Only id 5 adds the buffer and tracker checks; other ids finish when the base level does.
        boolean flag = id == 5;
        if (!super.isComplete()) {
            return false;
        }
        if (flag && !engine.getSelector().buffer.hasTertiary()) {
            return false;
        }
        if (flag && !engine.getTracker().isReady()) {
            return false;
        } else {
            return true;
        }
    }

    public final void onRefresh() {
        if (id == 5) {
            Selector selector = Engine.getInstance().getSelector();
            if (!selector.buffer.hasTertiary()) {
                return;
            }
            if (!SettingsStore.isSoundOn()) {
                return;
            }
            // No dirty check here, so each refresh of id 5 selects item 0 again while the
            // conditions hold.
            selector.select(0, true);
            selector.dirty = true;
        }
    }

    public final boolean handleSwipe(int i) {
        // Swipes go through the base tap handling.
        return super.handleTap(i);
    }

    public final void onReset() {
        if (id == 5) {
            Engine.getInstance().getSceneManager().setMode((byte) 0);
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
            Engine.getInstance().getSelector().buffer.ensureTertiary();
        }
    }

    public int score;
    public int limit;
}
