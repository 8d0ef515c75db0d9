import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The Modes gallery's ticks (AchievementTracker, TetrisPlayer's results): a round won with its mode's objective met
 * ticks the mode (PlayState.isFilled); Lines' objective is a four-line clear, so a round won with one line does not.
 */
public class ModeObjectiveTest extends ModeTest {

    @Test
    public void aRoundWonWithItsObjectiveTicksItsMode() throws Exception {
        openMode(0, 0);
        // One line only, so the round is won without the four-line objective.
        fillUnderPiece(1);
        dropToWin();
        assertFalse("won with one line: no tick", ticked(0));

        openMode(0, 0);
        // Drops pieces until one spans four columns, which is a lying I.
        while (Integer.bitCount(pieceColumns()) != 4) {
            assertTrue(drop()); // up to an I
        }
        press(UP); // upright
        fillUnderPiece(4);
        dropToWin();
        assertTrue("won with a four-line clear: Lines is ticked", ticked(0));
    }

    /** Fills the lowest n rows that the falling piece lands in, but for its own cells, and leaves the round n lines. */
    private void fillUnderPiece(final int n) throws Exception {
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                int drop = 40, bottom = 0;
                for (Object c = invoke(field(player(), "currentPiece"), "getBlocks"); c != null; c = field(c, "next")) {
                    int col = (Integer) field(c, "col"), row = (Integer) field(c, "row"), free = row + 1;
                    while (free < 40 && cell(col, free) == null) {
                        free++;
                    }
                    drop = Math.min(drop, free - 1 - row);
                    bottom = Math.max(bottom, row);
                }
                // This fills n rows upwards from the piece's landing row. Example: bottom 21, drop
                // 18 and n 4 give rows 39..36.
                for (int row = bottom + drop; row > bottom + drop - n; row--) {
                    for (int col = 0; col < 10; col++) {
                        // A cell that lands at row is now at row - drop, so those cells are left
                        // for the piece.
                        if (cell(col, row) == null && !landsIn(col, row - drop)) {
                            putBlock(col, row);
                        }
                    }
                }
                // With linesLeft n, clearing the n filled rows wins the round.
                player().getClass().getField("linesLeft").set(player(), n);
                return invoke(player(), "UpdateGhost");
            }
        });
    }

    private boolean landsIn(int col, int row) throws Exception {
        for (Object c = invoke(field(player(), "currentPiece"), "getBlocks"); c != null; c = field(c, "next")) {
            if ((Integer) field(c, "col") == col && (Integer) field(c, "row") == row) {
                return true;
            }
        }
        return false;
    }
}
