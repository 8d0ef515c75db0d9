import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The timer modes (ModePlayer, PlayerPanel: ToneTimer): in PlayerPanel a full line stays on the board while the timer
 * bar fills, and is cleared by the first placement after the bar has filled.
 */
public class ModeTimedClearTest extends ModeTest {

    @Test
    public void aFullLineWaitsForTheBar() throws Exception {
        openMode(10, 0);
        int lines = (Integer) field(player(), "linesLeft");
        // Row 39 is filled except under the falling piece's lowest cells, so the hard drop
        // completes the row.
        fill(39, bottom()[0]);
        assertTrue(drop());
        for (int col = 0; col < 10; col++) {
            assertTrue("row 39 is full and stays", cell(col, 39) != null);
        }
        assertEquals(lines, field(player(), "linesLeft"));
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                Object timer = field(player(), "tracker");
                // With sampleIndex set to sampleCount, the timer bar reads as filled.
                timer.getClass().getField("sampleIndex").set(timer, field(timer, "sampleCount"));
                return null;
            }
        });
        // Leaves game frames 300 ms to see the full bar before the next placement.
        Thread.sleep(300);
        assertTrue(drop());
        assertEquals("the bar has filled: the line is cleared", lines - 1, field(player(), "linesLeft"));
    }
}
