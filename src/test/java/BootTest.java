import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start as a user sees it: the loading image, the splash, the sound question, the title, the main menu. */
public class BootTest extends EmulatorTest {

    @Test
    public void bootsThroughTheStartToTheMainMenu() throws Exception {
        start();
        Object binding = call(engine(), "getBoard");
        // The expected scenes are the loading image (2), the splash (7), the sound question (5)
        // and the main menu (3).
        awaitScene(2);
        assertTrue("the loading image was shown", (Boolean) call(binding, "isLoaded"));
        awaitScene(7);
        press(FIRE);
        awaitScene(5);
        press(FIRE);
        Object menu = field(awaitScene(3), "owner");

        int selected = (Integer) field(menu, "selected");
        press(DOWN);
        // Keys are handled on the game thread, so the selection is polled for up to 5 s. This
        // assumes the initial item is not the last.
        long end = System.currentTimeMillis() + 5000;
        while ((Integer) field(menu, "selected") == selected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("DOWN moves the main menu's selection", selected + 1, ((Integer) field(menu, "selected")).intValue());
    }
}
