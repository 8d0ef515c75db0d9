/**
 * Concrete application object: the constructor seeds the random generator from the clock, builds
 * and initialises the registry of subsystems, then registers itself. Most methods are getters that
 * read a registry member on every call, some under other names (getScroller returns particles,
 * getBonus returns fader, getPlayState returns controls). Frame callbacks to onResize step the
 * boot sequence until it reports completion. Event -104 leads to tryExit, and showing, hiding and
 * restarting send numbered keys to the event router.
 */
public final class Engine extends GameApp {

    /**
     * Owns every subsystem; because the getters read it on each call, a member replaced later (as
     * menu is in restart) is seen at once.
     */
    public GameRegistry registry;

    public Engine() {
        initSeed();
        registry = new GameRegistry();
        registry.init();
        register();
    }

    /**
     * Throws ClassCastException if the app instance is not an Engine.
     */
    public static Engine getInstance() {
        return (Engine) GameApp.getInstance();
    }

    public final SettingsStore getSettings() {
        return registry.settings;
    }

    public final ViewBinding getBoard() {
        return registry.board;
    }

    public final LayerManager getCamera() {
        return registry.camera;
    }

    public final Selector getSelector() {
        return registry.selector;
    }

    public final ObjectCache getAssets() {
        return registry.assets;
    }

    public final Clock getClock() {
        return registry.clock;
    }

    public final PlatformDetector getTimers() {
        return registry.timers;
    }

    public final Audio getAudio() {
        return registry.audio;
    }

    public final InputDispatcher getInput() {
        return registry.input;
    }

    public final ScreenRouter getEvents() {
        return registry.events;
    }

    public final SceneFactory getRules() {
        return registry.rules;
    }

    public final PlayState getPlayState() {
        return registry.controls;
    }

    public final SaveData getSave() {
        return registry.save;
    }

    public final SlotTable3 getSlotTable() {
        return registry.slots;
    }

    public final SceneManager getSceneManager() {
        return registry.sceneManager;
    }

    public final ReelScroller getScroller() {
        return registry.particles;
    }

    public final Router getRouter() {
        return registry.router;
    }

    public final IndexedShortList getMenu() {
        return registry.menu;
    }

    public final BonusController getBonus() {
        return registry.fader;
    }

    public final SlotTable getHud() {
        return registry.hud;
    }

    public final PatternMemoryGame getPatternGame() {
        return registry.pattern;
    }

    public final ProductCatalog getTracker() {
        return registry.tracker;
    }

    /**
     * Returns the seed it used, taken from the app's millisecond clock.
     */
    public static int initSeed() {
        int seed = GameApp.getTimeMillis();
        RandomUtil.setSeed(seed);
        return seed;
    }

    /**
     * Both arguments are ignored. Each call advances the boot sequence by one step; once a step
     * returns true, the engine unregisters and drops the sequence so it is not stepped again.
     */
    public final void onResize(int systemHandle, int timerHandle) {
        if (registry.bootSteps.step()) {
            unregister();
            registry.bootSteps = null;
        }
    }

    public final void resetClock() {
        registry.clock.reset();
        registry.clock.stop();
    }

    /**
     * Consumes only event -104; every other id returns false, so dispatchEvent keeps climbing.
     */
    public final boolean handleEvent(Cell from, int to, int resource) {
        boolean event = false;

        if (to == -104) {
            tryExit();
            event = true;
        }

        return event;
    }

    /**
     * The dirty flag is cleared after refresh, then key -54 goes to the event router.
     */
    private void refreshDialog() {
        Selector dialog = getInstance().getSelector();
        dialog.refresh();
        dialog.dirty = false;
        registry.events.handleKey(-54);
    }

    public final void shutdown() {
        registry.saveAll();
    }

    public final void tryExit() {
        // Exit requests are ignored while the pattern game is active.
        if (getPatternGame().active) {
            return;
        }
        resetClock();
        GameApp.exitGame();
    }

    // Starts over with the options at their defaults (SplashScene's cheat has just forgotten the stored ones): sound on, language detected again, then the first scene as at the end of boot
    public final void restart() {
        registry.selector.reset();
        // A fresh list replaces the registry's menu, and its current value becomes the language.
        registry.menu = new IndexedShortList();
        SettingsStore.setLanguage(registry.menu.currentValue());
        registry.events.handleKey(-64);
    }

    public final void onShow() {
        refreshDialog();
    }

    public final void onHide() {
        registry.events.handleKey(-55);
    }
}
