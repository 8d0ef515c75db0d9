import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hold (`*`): once for each piece that comes from the queue; the next piece's hold swaps it with the held one. */
public class HoldTest extends ModeTest {

    private static final int STAR = 42;

    @Test
    public void eachPieceFromTheQueueMayBeHeld() throws Exception {
        openMode(0, 0);
        Object first = field(player(), "currentPiece");
        press(STAR);
        assertSame("the falling piece is held", first, field(player(), "heldPiece"));
        assertTrue(drop());
        Object third = field(player(), "currentPiece");
        press(STAR);
        assertSame("the next piece is held in its turn", third, field(player(), "heldPiece"));
        assertSame("and the held one falls", first, field(player(), "currentPiece"));
    }
}
