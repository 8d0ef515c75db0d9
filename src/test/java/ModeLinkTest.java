import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The path modes (level, StatusPanel: Board.findPath): in StatusPanel the round is won at the end of the turn in
 * which every marked block is linked by blocks to the target cell under the well (column rowIndex, row 39), and its
 * won-round hook ticks Gems in the Modes gallery (its objective's counter, timer, is never set: it is met at once).
 * A line cleared under a top row that holds a marked block and gaps leaves the game going.
 */
public class ModeLinkTest extends ModeTest {

    @Test
    public void linkingEveryMarkedBlockWinsTheRound() throws Exception {
        openMode(2, 0);
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                // first stays 40 when no block is found, and then the loop below adds nothing.
                int target = ((Number) field(player(), "rowIndex")).intValue(), first = 40;
                for (int row = 20; row < 40; row++) {
                    for (int col = 0; col < 10; col++) {
                        first = cell(col, row) != null ? Math.min(first, row) : first;
                    }
                }
                for (int row = first; row < 40; row++) { // one hole a row, on alternate sides: no line is full
                    // Even rows search for their hole rightwards from column 0, odd rows leftwards
                    // from column 9. The holes stagger, so the blocks still link up and down.
                    int hole = row % 2 == 0 ? 0 : 9;
                    // The target cell under the well is kept free too, so the hole moves past it.
                    while (cell(hole, row) != null || hole == target && row == 39) {
                        hole += row % 2 == 0 ? 1 : -1;
                    }
                    for (int col = 0; col < 10; col++) {
                        if (col != hole && cell(col, row) == null) {
                            putBlock(col, row);
                        }
                    }
                }
                return invoke(player(), "UpdateGhost");
            }
        });
        dropToWin();
        assertTrue("Gems is ticked", ticked(2));

        // a line cleared under the stack's top row, which holds a marked block (as ScatterPieces puts it) and gaps
        openMode(2, 0);
        int taken = 0;
        for (int row = 20; row < 40; row++) {
            for (int col = 0; col < 10; col++) {
                taken |= cell(col, row) != null ? 1 << col : 0;
            }
        }
        // Four columns wide is a lying I, which is turned upright.
        if (Integer.bitCount(pieceColumns()) == 4) {
            press(UP); // an I upright: its top row is above the floor's
        }
        steerClearOf(taken); // the piece lands on the floor
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                int[] low = bottom();
                int top = low[1], col = 9; // a gap comes before it in the row
                for (Object c = invoke(field(player(), "currentPiece"), "getBlocks"); c != null; c = field(c, "next")) {
                    top = Math.min(top, (Integer) field(c, "row"));
                }
                // Moves the piece's top row down by the fall from low[1] to row 39. Example:
                // low[1] 21 and top 20 give 38.
                top += 39 - low[1];
                // Starting at column 9, the search walks left past the piece's columns and any
                // taken cell, to the rightmost free column of that row.
                while ((pieceColumns() & 1 << col) != 0 || cell(col, top) != null) {
                    col--;
                }
                putBlock(col, top, (byte) 9); // a gem
                for (col = 0; col < 10; col++) {
                    // Row 39 is filled except where low[0] has bits, so the landing piece
                    // completes the line.
                    if (cell(col, 39) == null && (low[0] & 1 << col) == 0) {
                        putBlock(col, 39);
                    }
                }
                return invoke(player(), "UpdateGhost");
            }
        });
        assertTrue("the line clears and the next piece comes", drop());
    }
}
