import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The garbage modes (TetrisPlayer.AddGarbageRow): in ModePlayer, once the timer bar has filled, the next placement
 * raises a garbage row: the old bottom row moves up intact and row 39 holds only the new garbage blocks, with holes;
 * a line cleared in the risen rows meets the mode's objective;
 * LevelScreen3 starts on garbage rows and is won only when a piece gets down to row 39 (or row 39 is empty).
 */
public class ModeGarbageTest extends ModeTest {

    @Test
    public void garbageRowsRiseCleanAndAreDugThrough() throws Exception {
        openMode(4, 0);
        // One piece is dropped first so that row 39 holds blocks whose move up can be checked.
        assertTrue(drop());
        Object[] bottom = new Object[10];
        for (int col = 0; col < 10; col++) {
            bottom[col] = cell(col, 39);
        }
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                Object timer = field(player(), "timer");
                // Setting sampleIndex to sampleCount makes the timer bar read as full, so the next
                // placement raises a garbage row.
                timer.getClass().getField("sampleIndex").set(timer, field(timer, "sampleCount"));
                return null;
            }
        });
        assertTrue(drop());
        int holes = 0;
        for (int col = 0; col < 10; col++) {
            Object c = cell(col, 39);
            if (c == null) {
                holes++;
            } else {
                assertEquals("row 39 is garbage", (byte) -2, invoke(field(c, "owner"), "getKind"));
            }
            if (bottom[col] != null) {
                // The same block object is one row up, with its own row field updated: the row
                // moved, not a copy of it.
                assertSame("the old bottom row is row 38 now", bottom[col], cell(col, 38));
                assertEquals(38, field(bottom[col], "row"));
            }
        }
        assertTrue("the garbage row has its holes", holes >= 1 && holes <= 2);
        // Filling the risen garbage row's holes lets the next drop clear it.
        fill(39, 0);
        assertTrue(drop()); // the risen row clears: the mode's objective (ModePlayer.warnNear)
        Object ps = call(engine(), "getPlayState");
        assertTrue("Rising Tide's objective", (Boolean) ps.getClass().getMethod("isChosen", int.class).invoke(ps, 0));

        openMode(13, 0);
        assertTrue("garbage under the well", cell(0, 39) != null || cell(1, 39) != null);
        int open = 0; // the holes of the upper garbage row: the piece keeps off them
        for (int col = 0; col < 10; col++) {
            // A bitmask of the empty cells in row 38.
            open |= cell(col, 38) == null ? 1 << col : 0;
        }
        steerClearOf(open);
        assertTrue("a piece on the garbage does not end the round", drop());
    }
}
