import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Back to the paused game (BattleScreen): the app hidden and shown again keeps the round's counters and opens the
 * pause popup; the popup's Options, then Back, return to the same round with the popup open, and Resume plays on.
 */
public class PauseOptionsTest extends ModeTest {

    @Test
    public void theRoundIsKeptOverAHideAndTheOptions() throws Exception {
        openMode(0, 0);
        assertTrue(drop());
        // Read after one drop, so a locked piece is on the bottom row. Everything kept here is
        // compared by identity afterwards.
        Object player = player(), next = invoke(player, "PeekNext"), results = field(player, "results");
        // The dropped piece's cell in row 39, column 4 or else 5, is the stack's reference object.
        Object bottom = cell(4, 39) != null ? cell(4, 39) : cell(5, 39);
        int lines = (Integer) field(player, "linesLeft");

        Object canvas = loader.loadClass("tetrispop").getMethod("getScreen").invoke(null);
        // Called in the order and 500 ms apart, as the platform does when the app is hidden and
        // shown again.
        canvas.getClass().getMethod("hideNotify").invoke(canvas);
        Thread.sleep(500);
        canvas.getClass().getMethod("showNotify").invoke(canvas);
        awaitGameState(6); // the pause popup
        assertSame("the same piece bag", next, invoke(player, "PeekNext"));
        assertSame("the same round", results, field(player, "results"));

        // Two DOWN from the popup's first entry reach Options.
        press(DOWN);
        press(DOWN);
        press(FIRE); // Options
        long end = System.currentTimeMillis() + 20000;
        while ((Integer) field(scene(), "id") == 32 || (Integer) field(scene(), "flags") != 6
                || !(Boolean) field(field(scene(), "owner"), "visible")) { // the options' reel shows their list
            assertTrue("the options open", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        press(SOFT_RIGHT); // Back
        assertSame("the same game scene", game, awaitScene(32));
        awaitGameState(6);
        assertSame("the same player", player, player());
        assertEquals(lines, field(player, "linesLeft"));
        // The same cell object: the stack was kept, not rebuilt.
        assertSame("the same stack", bottom, cell(4, 39) != null ? cell(4, 39) : cell(5, 39));
        assertSame(next, invoke(player, "PeekNext"));

        press(SOFT_RIGHT); // Resume
        end = System.currentTimeMillis() + 10000;
        while (!falling()) {
            assertTrue("the round plays on", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertTrue(drop());
    }

    private void awaitGameState(int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (((Number) field(game, "phase")).intValue() != state) {
            assertTrue("the game reaches state " + state, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
