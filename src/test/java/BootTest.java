import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts tetrispop in MicroEmulator (headless) with the real gamelib and walks the start as a user does:
 * the loading image, the splash, the sound question (FIRE), the title (FIRE), the main menu.
 * The game's classes live in the emulator's MIDlet class loader, so they are reached by reflection.
 */
public class BootTest {

    private static final int FIRE = -5;
    private static final int DOWN = -2;

    private ClassLoader loader;

    @Test
    public void bootsThroughTheStartToTheMainMenu() throws Exception {
        Headless.main(new String[] {"tetrispop"});
        Object midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals("tetrispop", midlet.getClass().getName());
        loader = midlet.getClass().getClassLoader();

        Object binding = call(call(null, "Engine", "getInstance"), null, "getBoard");
        awaitScene(2);
        assertTrue("the loading image was shown", (Boolean) call(binding, null, "isLoaded"));
        awaitScene(7);
        press(FIRE);
        awaitScene(5);
        press(FIRE);
        awaitScene(3);

        Object menu = field(scene(), "owner");
        int selected = (Integer) field(menu, "selected");
        press(DOWN);
        long end = System.currentTimeMillis() + 5000;
        while ((Integer) field(menu, "selected") == selected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("DOWN moves the main menu's selection", selected + 1, ((Integer) field(menu, "selected")).intValue());
    }

    private Object scene() throws Exception {
        Object router = call(call(null, "Engine", "getInstance"), null, "getEvents");
        return call(field(router, "state"), null, "currentEntity");
    }

    // Waits until the scene of this id is the current one and fully entered (Inventory flags 6), and the game thread lives
    private void awaitScene(int id) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Object midlet = MIDletBridge.getCurrentMIDlet();
        while (System.currentTimeMillis() < end) {
            Thread thread = (Thread) field(midlet, "gameThread");
            assertTrue("the game thread runs", thread != null && thread.isAlive());
            Object scene = scene();
            if (scene != null && (Integer) field(scene, "id") == id && (Integer) field(scene, "flags") == 6) {
                return;
            }
            Thread.sleep(50);
        }
        Object scene = scene();
        fail("scene " + id + " never came; the current one is " + (scene == null ? "none" : scene.getClass().getName() + " " + field(scene, "id")));
    }

    private void press(int keyCode) throws Exception {
        Object canvas = call(null, "tetrispop", "getScreen");
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        Thread.sleep(100);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
    }

    private Object call(Object target, String className, String method) throws Exception {
        Class<?> type = target != null ? target.getClass() : loader.loadClass(className);
        return type.getMethod(method).invoke(target);
    }

    private static Object field(Object target, String name) throws Exception {
        return target.getClass().getField(name).get(target);
    }
}
