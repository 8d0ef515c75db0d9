import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The keypad in play: 4 and 6 move the piece as LEFT and RIGHT do. Hold (`*`): once for each piece that comes from the
 * queue; the next piece's hold swaps it with the held one.
 */
public class HoldTest extends ModeTest {

    /**
     * These are the character codes of '*', '4' and '6'.
     */
    private static final int STAR = 42, FOUR = 52, SIX = 54;

    @Test
    public void eachPieceFromTheQueueMayBeHeld() throws Exception {
        openMode(0, 0);
        int columns = pieceColumns();
        press(SIX);
        // pieceColumns is a bitmask of the piece's columns, so a shift by one is the same piece
        // one column to the right.
        assertEquals("6 moves the piece right", columns << 1, pieceColumns());
        press(FOUR);
        assertEquals("4 moves it back", columns, pieceColumns());
        Object first = field(player(), "currentPiece");
        press(STAR);
        assertSame("the falling piece is held", first, field(player(), "heldPiece"));
        // Dropping the piece that replaced the held one brings a third piece from the queue, which
        // may be held again.
        assertTrue(drop());
        Object third = field(player(), "currentPiece");
        press(STAR);
        assertSame("the next piece is held in its turn", third, field(player(), "heldPiece"));
        assertSame("and the held one falls", first, field(player(), "currentPiece"));
    }
}
