import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** With digit code 8477 on (hold '0' 3 s, then type it) the "Get ready" page stays up and LEFT / RIGHT turn its tips. */
public class SpeedScreenCodeTest extends EmulatorTest {

    @Test
    public void theKeptPageTurnsItsTips() throws Exception {
        toMainMenu();
        Object canvas = loader.loadClass("tetrispop").getMethod("getScreen").invoke(null);
        // The key events go straight to the canvas. The '0' is held 3.5 s, over the 3 s that turns
        // the code entry on.
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, '0');
        Thread.sleep(3500);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, '0');
        // Each char passes as its character code, as '0' does above.
        for (char digit : "8477".toCharArray()) {
            press(digit);
        }
        press(FIRE);                    // Campaign: the stage map, its reel settles on the first cell
        Object map = awaitScene(12);
        long end = System.currentTimeMillis() + 10000;
        while (!(Boolean) field(field(map, "owner"), "visible") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        press(FIRE);
        Object page = awaitScene(23);
        // The method buildLabel is private. The first item's text must be its label for the
        // current selection.
        java.lang.reflect.Method label = page.getClass().getDeclaredMethod("buildLabel", int.class);
        label.setAccessible(true);
        Object board = field(page, "board");
        Object shown = field(board.getClass().getMethod("getItem", int.class).invoke(board, 0), "text");
        assertEquals("the tip shown is the one chosen", label.invoke(page, field(page, "selection")), shown);
        // Sleeps 6.5 s, past the page's 6 s.
        Thread.sleep(6500);             // past the page's 6 s: it stays
        assertTrue("the page is kept", scene() == page);
        int tip = (Integer) field(page, "selection");
        // RIGHT then two LEFT is one step left in all, so the selection must differ from where it
        // started.
        press(RIGHT);
        press(LEFT);
        press(LEFT);
        assertTrue("the tips turn", (Integer) field(page, "selection") != tip);
        // The same page comes back, so the game thread still answers.
        assertTrue(awaitScene(23) == page); // and the game thread lives
    }
}
