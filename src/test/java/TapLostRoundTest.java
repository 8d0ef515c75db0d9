import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Taps on the in-game sub-screens (record 2's group holds them): the lost round's "GAME OVER" goes on by its soft key;
 * on "Round lost", '>' (180..196 x 200..224) turns to "Give up", and a tap on it gives the game up.
 */
public class TapLostRoundTest extends ModeTest {

    @Test
    public void tapsReachTheLostRoundsChoice() throws Exception {
        openMode(0, 0);
        // Up to 40 hard drops. The loop stops as soon as drop returns false, once the round has
        // ended.
        for (int i = 0; i < 40 && drop(); i++) {
            // the stack reaches the top: the round is lost
        }
        Object panel = null;
        long end = System.currentTimeMillis() + 20000;
        while (panel == null) {
            assertTrue("the lost round's choice comes", System.currentTimeMillis() < end);
            Object screen = field(game, "currentScreen");
            // Only a screen in state 2 is acted on. Other screens get a tap on the left soft key
            // until the ModalScreen with the choice comes.
            if (screen != null && (Integer) field(screen, "state") == 2) {
                if (screen.getClass().getName().equals("ModalScreen")) {
                    panel = field(screen, "panel");
                } else {
                    tap(20, 390); // the left soft key: Continue
                }
            }
            Thread.sleep(200);
        }
        assertNotEquals("the lost round keeps its reason (not 7, completed)", 7, field(player(), "endReason"));
        assertEquals("Try again first", 0, field(panel, "selected"));
        // (188, 212) lies inside '>' at 180..196 x 200..224.
        tap(188, 212);
        Thread.sleep(300);
        assertEquals("the tap on '>' turns to Give up", 1, field(panel, "selected"));
        // (120, 212) lies on the choice between the arrows, now Give up.
        tap(120, 212);
        awaitScene(3); // back where the game was opened from (the main menu here)
    }
}
