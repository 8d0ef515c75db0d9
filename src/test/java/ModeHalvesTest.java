import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** SpecialLevel: the pieces fall in one half of the well (columns 5..9, then 0..4), the halves taking turns. */
public class ModeHalvesTest extends ModeTest {

    @Test
    public void theHalvesTakeTurns() throws Exception {
        openMode(11, 0);
        for (int turn = 0; turn < 3; turn++) {
            for (int i = 0; i < 6; i++) {
                // Six steps cross any five-column half, so the piece ends pressed against the
                // inner edge and must stop there.
                press(turn % 2 == 0 ? LEFT : RIGHT); // against the half's inner side
            }
            // 0x3E0 covers columns 5..9 and 0x1F covers columns 0..4. Even turns use the right
            // half.
            int half = turn % 2 == 0 ? 0x3E0 : 0x1F, mask = 0;
            for (Object c = invoke(field(player(), "currentPiece"), "getBlocks"); c != null; c = field(c, "next")) {
                mask |= 1 << (Integer) field(c, "col");
            }
            // This holds only if no block of the piece lies outside the half.
            assertEquals("piece " + turn + " stays in its half", mask, mask & half);
            assertTrue(drop());
        }
    }
}
