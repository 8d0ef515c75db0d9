import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * ToggleMenu (Choice): after a piece lands, the blocks of each of the two colours slide to the side bar of their
 * colour (leftKind to column 0, rightKind to column 9) and fall, in a cascade, before the next piece.
 */
public class ModeChoiceTest extends ModeTest {

    @Test
    public void eachColourSlidesToItsSide() throws Exception {
        openMode(8, 0);
        for (final String side : new String[] {"leftKind", "rightKind"}) {
            Object piece = locked(new Callable<Object>() {
                public Object call() throws Exception {
                    Object piece = field(player(), "currentPiece");
                    // The falling piece takes the side's colour. The same object is read after the
                    // drop, when its blocks sit in their final cells.
                    piece.getClass().getMethod("setType", byte.class).invoke(piece, field(player(), side));
                    return piece;
                }
            });
            assertTrue("the next piece comes", drop());
            // The starting values lie at the far ends, so the first block's column replaces both.
            int min = 9, max = 0;
            for (Object c = invoke(piece, "getBlocks"); c != null; c = field(c, "next")) {
                min = Math.min(min, (Integer) field(c, "col"));
                max = Math.max(max, (Integer) field(c, "col"));
            }
            // The left piece's leftmost block must reach column 0, and the right piece's rightmost
            // block column 9.
            assertEquals("the " + side + " piece at its side", side.equals("leftKind") ? 0 : 9, side.equals("leftKind") ? min : max);
        }
    }
}
