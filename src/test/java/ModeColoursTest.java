import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * level (Colours): the round is won at the end of the turn in which blocks of its colour join its two edge markers
 * (column 0, row leftColumn; column 9, row rightColumn); a chain of at most 15 blocks also earns the game's tick.
 */
public class ModeColoursTest extends ModeTest {

    @Test
    public void aChainOfTheColourJoiningTheMarkersWins() throws Exception {
        openMode(1, 0);
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                int left = (Integer) field(player(), "leftColumn"), right = (Integer) field(player(), "rightColumn");
                // Row numbers grow downwards, so top is one row above the higher marker. Example:
                // left 30 and right 33 give top 29.
                int top = Math.min(left, right) - 1; // columns 0..3 on the left row, 3..5 on row top, 5..9 on the right row
                // Each entry is {first col, last col, one end row, other end row}. Together the
                // steps form one connected chain from column 0 to column 9.
                int[][] path = {{0, 3, left, left}, {3, 3, top, left}, {3, 5, top, top}, {5, 5, top, right}, {5, 9, right, right}};
                for (int[] p : path) {
                    for (int col = p[0]; col <= p[1]; col++) {
                        for (int row = Math.min(p[2], p[3]); row <= Math.max(p[2], p[3]); row++) {
                            // Cells already taken keep their block and its colour; only the new
                            // blocks get the mode's colour.
                            if (cell(col, row) == null) {
                                putBlock(col, row);
                                Object block = field(cell(col, row), "owner");
                                block.getClass().getMethod("setType", byte.class).invoke(block, field(player(), "colorId"));
                            }
                        }
                    }
                }
                return invoke(player(), "UpdateGhost");
            }
        });
        dropToWin();
        assertTrue("the short chain's tick in the Modes gallery", ticked(1));
    }
}
