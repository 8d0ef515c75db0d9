import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs tetrispop in MicroEmulator (headless) with the real gamelib, as a user does: keys go to the game's canvas.
 * The game's classes live in the emulator's MIDlet class loader, so they are reached by reflection.
 * Each test class runs in its own JVM (surefire reuseForks=false): one MIDlet a JVM.
 */
public abstract class EmulatorTest {

    /**
     * Negative codes stand for the arrow, FIRE and soft keys. Digit and star keys are sent as
     * their character codes instead (see HoldTest).
     */
    protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    protected ClassLoader loader;

    protected void start() throws Exception {
        Headless.main(new String[] {"tetrispop"});
        // Every later class lookup goes through this loader, because the test's own class loader
        // cannot see the game's classes.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** The scene on top of the scene stack. */
    protected Object scene() throws Exception {
        Object router = call(engine(), "getEvents");
        return call(field(router, "state"), "currentEntity");
    }

    protected Object engine() throws Exception {
        return loader.loadClass("Engine").getMethod("getInstance").invoke(null);
    }

    /** Waits until the scene of this id is on top and fully entered (Inventory flags 6), while the game thread lives. */
    protected Object awaitScene(int id) throws Exception {
        // Each wait gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Thread thread = (Thread) field(MIDletBridge.getCurrentMIDlet(), "gameThread");
            // This is checked on every poll, so a dead game thread fails at once instead of using
            // up the whole timeout.
            assertTrue("the game thread runs", thread != null && thread.isAlive());
            Object scene = scene();
            if (scene != null && (Integer) field(scene, "id") == id && (Integer) field(scene, "flags") == 6) {
                return scene;
            }
            Thread.sleep(50);
        }
        // Reports the scene on top at the timeout. fail throws, so the return below it is never
        // reached.
        Object scene = scene();
        fail("scene " + id + " never came; the current one is " + (scene == null ? "none" : scene.getClass().getName() + " " + field(scene, "id")));
        return null;
    }

    /** Presses and releases a key (a MicroEmulator key code) on the game's canvas. */
    protected void press(int keyCode) throws Exception {
        Object canvas = loader.loadClass("tetrispop").getMethod("getScreen").invoke(null);
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        // Each pause gives the game thread time to see the press before the release comes, and the
        // release before the next key.
        Thread.sleep(100);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
        Thread.sleep(100);
    }

    /** From the start to the main menu: the splash, the sound question (FIRE), the title (FIRE). */
    protected Object toMainMenu() throws Exception {
        start();
        awaitScene(7);
        press(FIRE);
        awaitScene(5);
        press(FIRE);
        return awaitScene(3);
    }

    /**
     * getMethod and getField see public members only, inherited ones included. A non-public member
     * throws here.
     */
    protected static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    protected static Object field(Object target, String name) throws Exception {
        return target.getClass().getField(name).get(target);
    }

    /** Taps the screen at (x, y): a pointer press and release on the game's canvas. */
    protected void tap(int x, int y) throws Exception {
        Object canvas = loader.loadClass("tetrispop").getMethod("getScreen").invoke(null);
        canvas.getClass().getMethod("pointerPressed", int.class, int.class).invoke(canvas, x, y);
        Thread.sleep(100);
        canvas.getClass().getMethod("pointerReleased", int.class, int.class).invoke(canvas, x, y);
        Thread.sleep(100);
    }
}
