import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The marker modes (SegmentedUnit, PageGrid, LevelScreen: Blocks grounded, cascade modes): in SegmentedUnit a line
 * cleared through a marked block leaves the block in its cell and counts one clear on it; in PageGrid a marked block
 * with [X] blocks over it is done and leaves the board.
 */
public class ModeMarkersTest extends ModeTest {

    @Test
    public void markedBlocksCountClearsAndAreBuried() throws Exception {
        openMode(3, 0);
        List<int[]> places = markers();
        List<Object> owners = new ArrayList<Object>();
        int top = 40, topMask = 0;
        for (int[] p : places) {
            // The owners are kept to check that the very same block objects stay in their cells
            // after the clear.
            owners.add(field(cell(p[0], p[1]), "owner"));
            top = Math.min(top, p[1]);
        }
        for (int[] p : places) {
            // A bitmask of the columns of the topmost marked blocks.
            topMask |= p[1] == top ? 1 << p[0] : 0;
        }
        steerClearOf(topMask); // (turned if need be: a lying I can find no place between two markers)
        fill(top, bottom()[0]);
        assertTrue("the next piece comes", drop());
        for (int i = 0; i < places.size(); i++) {
            int[] p = places.get(i);
            Object c = cell(p[0], p[1]);
            assertTrue("marked block " + i + " is still in its cell", c != null);
            assertSame(owners.get(i), field(c, "owner"));
            // Exactly one: the single clear through the row is counted once on each block.
            assertEquals("one clear counted on marked block " + i, 1, field(owners.get(i), "dropCounter"));
        }

        openMode(12, 0);
        final int[] buried = markers().get(0);
        final int depth = (Integer) field(player(), "maxDepth");
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                for (int i = 1; i <= depth; i++) {
                    // Smaller row numbers are higher, so this stacks maxDepth blocks straight
                    // above the marked one.
                    putBlock(buried[0], buried[1] - i);
                }
                return null;
            }
        });
        steerClearOf(1 << buried[0]);
        drop(); // the next piece comes, or the round is won: the other marked block may lie under this one
        long end = System.currentTimeMillis() + 5000;
        // The buried block may leave only after the drop's turn ends. Polling up to 5 seconds
        // covers that.
        while ((Integer) field(player(), "doneCount") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("the buried block is done", (Integer) field(player(), "doneCount") >= 1);
        assertNull("and off the board", cell(buried[0], buried[1]));
    }

    /** The marked blocks (the Blocks on a fresh board), from the top row down. */
    private List<int[]> markers() throws Exception {
        List<int[]> places = new ArrayList<int[]>();
        for (int row = 20; row < 40; row++) {
            for (int col = 0; col < 10; col++) {
                Object c = cell(col, row);
                // Kind -2 is what these tests read as a marked (or garbage) block.
                if (c != null && (Byte) invoke(field(c, "owner"), "getKind") == -2) {
                    places.add(new int[] {col, row});
                }
            }
        }
        // An empty list would let every check above pass without testing anything.
        assertTrue("the mode set out its marked blocks", places.size() > 0);
        return places;
    }
}
