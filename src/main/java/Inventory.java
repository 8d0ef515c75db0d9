/**
 * Runs scene changes as a per-frame state machine over four slots: queued waits, incoming is being
 * brought in, current is being taken down, and outgoing is the settled scene. onFrame first walks
 * the current scene through flags 6, 7, 8, 2 and 9 and then finishes it, then walks the incoming
 * scene through flags 0 to 6, at which point it becomes outgoing. The view is registered by
 * transition and unregistered once nothing is pending. Flag 2 occurs in both walks and means
 * different things depending on the slot holding the level.
 */
public final class Inventory extends BaseState {

    public DelegatingView view;
    public GameLevel2 queued;
    public GameLevel2 incoming;
    public GameLevel2 current;
    public GameLevel2 outgoing;
    /**
     * While true, enqueue ignores every request.
     */
    public boolean locked;

    public Inventory() {
        view = new DelegatingView();
        view.target = this;
    }

    public final void onFrame(int unused0, int unused1) {
        Engine engine = Engine.getInstance();
        ViewBinding keyEventDispatcher = engine.getBoard();

        if (hasCurrent()) {
            GameLevel2 active = current;

            // Several steps can run in one frame; the else-if chains below keep 7→8 and 8→2 (and
            // later 2→3 and 3→4, 4→5 and 5→6) in separate frames.
            if (active.flags == 6) {
                active.onStart();
                active.flags = 7;
            }

            if (active.flags == 7 && active.canExit() && !keyEventDispatcher.isActiveTarget()) {
                keyEventDispatcher.attach(true);
                active.flags = 8;
            } else if (active.flags == 8) {
                active.onPause();
                active.flags = 2;
            }

            if (active.flags == 2 && active.onKey(1)) {
                active.flags = 9;
            }

            // Once finished, the level is reset to flag 0 so it can enter again, and idle assets
            // are unloaded.
            if (active.flags == 9) {
                finishScene(current);
                current = null;
                active = null;
                engine.getAssets().unloadIdle();
            }

            // A waiting level is promoted only after the current one has gone.
            if (active == null && hasQueued()) {
                incoming = queued;
                queued = null;
            }
        }

        if (hasIncoming() && !hasCurrent()) {
            GameLevel2 activating = incoming;

            if (activating.flags == 0) {
                ObjectCache textRenderer = engine.getAssets();
                UiRefresher.refreshControls(activating);
                // Returns the previous suspension state, which is restored after start so an outer
                // suspension stays in force.
                boolean prevLock = textRenderer.exchangeSuspended(true);
                activating.start();
                activating.flags = 1;
                textRenderer.exchangeSuspended(prevLock);
            }

            if (activating.flags == 1 && activating.isComplete()) {
                activating.flags = 2;
            }

            if (activating.flags == 2 && activating.onKey(0)) {
                activating.flags = 3;
            } else if (activating.flags == 3) {
                activating.show();
                activating.flags = 4;
            }

            if (activating.flags == 4) {
                enterScene(activating);
                keyEventDispatcher.attach(false);
                activating.flags = 5;
            } else if (activating.flags == 5 && GameLevel2.isEnabled()) {
                engine.clearKeys();
                outgoing = activating;
                incoming = null;
                activating.flags = 6;

                if (hasQueued()) {
                    transition(queued, activating);
                    queued = null;
                } else {
                    activating.tick();
                    HoverTracker.getInstance().enable();
                }
            }
        }

        if (!hasPendingWork()) {
            view.unregister();
        }
    }

    /**
     * With nothing pending, the transition starts at once from the settled scene; otherwise the
     * level replaces any queued one, so only the latest request waits.
     */
    public final void enqueue(GameLevel2 level) {
        if (!locked) {
            if (!hasPendingWork()) {
                transition(level, outgoing);
            } else if (hasQueued()) {
                queued = level;
            } else {
                queued = level;
            }
        }
    }

    /**
     * False whenever a scene has settled, so arrival also counts as no pending work.
     */
    private boolean hasPendingWork() {
        if (outgoing != null) {
            return false;
        }

        return hasIncoming() || hasCurrent();
    }

    private boolean hasIncoming() {
        return incoming != null;
    }

    private boolean hasCurrent() {
        return current != null;
    }

    /**
     * The settled scene becomes the one to take down, and the new one waits as incoming until that
     * is done.
     */
    private void transition(GameLevel2 newScene, GameLevel2 currentScene) {
        GameApp engine = Engine.getInstance();
        engine.activate();

        incoming = newScene;
        current = currentScene;
        outgoing = null;

        view.register();

        HoverTracker focusManager = HoverTracker.getInstance();
        focusManager.deactivate();
    }

    private boolean hasQueued() {
        return queued != null;
    }

    private static void enterScene(GameLevel2 level) {
        level.attachGroup(Engine.getInstance());
        level.notifyScene();
    }

    /**
     * Detaches from the engine before disposing, and resets flags so the level can be entered
     * again.
     */
    private void finishScene(GameLevel2 level) {
        detach(level);
        level.dispose();
        level.flags = 0;
        level.clearGroup();
    }

    private static void detach(GameLevel2 level) {
        level.attachGroup(null);
    }
}
