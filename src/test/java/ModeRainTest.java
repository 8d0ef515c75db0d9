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
        int turns = (Integer) field(player(), "delayReset");
        for (int i = 0; i <= turns; i++) {
            assertTrue("the next piece comes", drop());
        }
        int rain = 0;
        for (int row = 20; row < 40; row++) {
            for (int col = 0; col < 10; col++) {
                Object c = cell(col, row);
                if (c != null && (Byte) invoke(field(c, "owner"), "getKind") == -2) {
                    rain++;
                    assertTrue("a rain block rests on the stack", row == 39 || cell(col, row + 1) != null);
                }
            }
        }
        assertTrue("blocks rained into the well", rain > 0);
    }
}
