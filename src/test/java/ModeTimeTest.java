import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The round's clock (TetrisPlayer.update, the per-frame step): the score is the time played, added to the saved total
 * (PlayState.elapsed); Rising Tide (ModePlayer) is won once a round has lasted its target score.
 */
public class ModeTimeTest extends ModeTest {

    @Test
    public void aRoundThatLastsItsTargetTimeIsWon() throws Exception {
        openMode(4, 0);
        final int[] start = new int[2];
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                start[0] = (Integer) field(player(), "score");
                start[1] = (Integer) field(EmulatorTest.call(engine(), "getPlayState"), "elapsed");
                // The target is 3000 above the current score, so the round has 3 s left however
                // long it had already run.
                player().getClass().getField("targetScore").set(player(), start[0] + 3000); // 3 s more
                return null;
            }
        });
        long began = System.currentTimeMillis();
        // Waits up to 20 s for state 10, the ended round.
        while (state() != 10) {
            assertTrue("the round ends", System.currentTimeMillis() < began + 20000);
            Thread.sleep(50);
        }
        long took = System.currentTimeMillis() - began;
        assertTrue("won", (Boolean) invoke(player(), "hasWon"));
        int played = (Integer) field(player(), "score") - start[0];
        // The score is in ms. It must reach 3000, stay under 3500, and exceed the wall time
        // measured here by no more than 100.
        assertTrue("the score counts the time played (" + played + " ms in " + took + ")", played >= 3000 && played < 3500 && played <= took + 100);
        // The total played must grow by exactly the same count as the score.
        assertEquals("the same time is added to the total played", played,
                (Integer) field(call(engine(), "getPlayState"), "elapsed") - start[1]);
    }
}
