import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The path modes (level, StatusPanel: Board.findPath): in StatusPanel the round is won at the end of the turn in
 * which every marked block is linked by blocks to the target cell under the well (column rowIndex, row 39), and its
 * won-round hook ticks Gems in the Modes gallery (its objective's counter, timer, is never set: it is met at once).
 */
public class ModeLinkTest extends ModeTest {

    @Test
    public void linkingEveryMarkedBlockWinsTheRound() throws Exception {
        openMode(2, 0);
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                int target = ((Number) field(player(), "rowIndex")).intValue(), first = 40;
                for (int row = 20; row < 40; row++) {
                    for (int col = 0; col < 10; col++) {
                        first = cell(col, row) != null ? Math.min(first, row) : first;
                    }
                }
                for (int row = first; row < 40; row++) { // one hole a row, on alternate sides: no line is full
                    int hole = row % 2 == 0 ? 0 : 9;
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
    }
}
