import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * RowClearScreen: every few turns (record 33's +7) blocks rain into free columns; each lands on the stack of its
 * column, in the well (rows 20..39), and the turn goes on.
 */
public class ModeRainTest extends ModeTest {

    @Test
    public void theRainLandsOnTheStack() throws Exception {
        openMode(9, 0);
        // delayReset is the number of turns between rains.
        int turns = (Integer) field(player(), "delayReset");
        // turns + 1 drops, so at least one rain has fallen.
        for (int i = 0; i <= turns; i++) {
            assertTrue("the next piece comes", drop());
        }
        int rain = 0;
        for (int row = 20; row < 40; row++) {
            for (int col = 0; col < 10; col++) {
                Object c = cell(col, row);
                if (c != null && (Byte) invoke(field(c, "owner"), "getKind") == -2) {
                    rain++;
                    // A rain block lies on the floor row or on a block in the row below.
                    assertTrue("a rain block rests on the stack", row == 39 || cell(col, row + 1) != null);
                }
            }
        }
        assertTrue("blocks rained into the well", rain > 0);
    }

    /** Each rain starts with row 19 free: after more than ten blocks have rained in, the rains and the pieces go on. */
    @Test
    public void theRainKeepsComingPastItsFifthFall() throws Exception {
        openMode(9, 4); // 3 to 7 blocks a rain: by the fourth rain more than ten have fallen
        int turns = (Integer) field(player(), "delayReset");
        // That is 5 × (turns + 1) + 1 drops, enough to reach past the fifth rain.
        for (int i = 0; i <= 5 * (turns + 1); i++) {
            int mask = pieceColumns(), left = Integer.numberOfTrailingZeros(mask);
            // width runs from the lowest to the highest set bit. Example: mask 0b111000 gives left
            // 3 and width 3.
            int width = 32 - Integer.numberOfLeadingZeros(mask) - left, best = left, lowest = 41;
            for (int col = 0; col + width <= 10; col++) { // the pieces spread: each over the lowest stretch of the stack
                int high = 0;
                for (int c = col; c < col + width; c++) {
                    int row = 0;
                    // The first taken row from the top. An empty column reaches 40, so its height
                    // is 0.
                    while (row < 40 && cell(c, row) == null) {
                        row++;
                    }
                    high = Math.max(high, 40 - row);
                }
                // Strictly lower only, so among equal stretches the leftmost wins.
                if (high < lowest) {
                    lowest = high;
                    best = col;
                }
            }
            // One key press for each column between the piece's left edge and the chosen stretch.
            for (int step = left; step != best; step += best < left ? -1 : 1) {
                press(best < left ? LEFT : RIGHT);
            }
            assertTrue("the next piece comes after drop " + (i + 1), drop());
        }
    }
}
