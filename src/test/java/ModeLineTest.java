import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PlayerUnit: a line sinks towards the stack one row a tick; a hard drop pushes it back up (record 31's +5). */
public class ModeLineTest extends ModeTest {

    @Test
    public void aHardDropPushesTheSinkingLineBackUp() throws Exception {
        openMode(7, 0);
        int floor = (Integer) field(player(), "floorColumn");
        long end = System.currentTimeMillis() + 10000;
        // The test waits until the line is two rows past floorColumn, so the push back up can be
        // measured.
        while ((Integer) field(player(), "column") < floor + 2) {
            assertTrue("the line sinks", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        int row = (Integer) field(player(), "column");
        press(FIRE);
        // pendingDrop is read after the press and is the amount the line rose.
        assertEquals("the line went back up", row - (Integer) field(player(), "pendingDrop"), field(player(), "column"));
    }
}
