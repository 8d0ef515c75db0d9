import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** DropSpeed: every piece starts with the level's value (record 29's +7), which its fall then wears down. */
public class ModeValueTest extends ModeTest {

    @Test
    public void everyPieceStartsWithTheLevelsValue() throws Exception {
        openMode(5, 0);
        for (int turn = 0; turn < 2; turn++) {
            // Read right after the piece appears, before its fall wears its value down: it must
            // equal the level's value in pending.
            assertEquals("piece " + turn + "'s value", field(player(), "pending"), field(field(player(), "currentPiece"), "value"));
            assertTrue(drop());
        }
    }
}
