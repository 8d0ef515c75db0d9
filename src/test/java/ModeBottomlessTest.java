import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cascade modes (LevelScreen, RowClearScreen, ToggleMenu, PageGrid, SegmentedUnit: TetrisPlayer.IsLanding): in
 * LevelScreen the well has no floor under its marked blocks (RowCount 45): a piece dropped where there is none falls
 * out of the board and is lost, and the next piece comes.
 */
public class ModeBottomlessTest extends ModeTest {

    @Test
    public void aPieceDroppedPastTheMarkedBlocksFallsOut() throws Exception {
        openMode(6, 0);
        int markers = 0, columns = 0;
        // Rows 20..39 are the well. Only marked blocks are on a fresh board.
        for (int row = 20; row < 40; row++) {
            for (int col = 0; col < 10; col++) {
                if (cell(col, row) != null) {
                    markers++;
                    // A bitmask of the columns holding marked blocks, which the piece is steered
                    // away from so it has nothing to land on.
                    columns |= 1 << col;
                }
            }
        }
        steerClearOf(columns);
        assertTrue("the next piece comes", drop());
        int cells = 0;
        for (int row = 20; row < 40; row++) {
            for (int col = 0; col < 10; col++) {
                cells += cell(col, row) != null ? 1 : 0;
            }
        }
        // An unchanged count means the dropped piece left no block behind.
        assertEquals("only the marked blocks are on the board", markers, cells);
    }
}
