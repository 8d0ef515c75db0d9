import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Numbers (DropSpeed): a row of quick hard drops, FIRE after FIRE, leaves the game thread alive. */
public class ModeNumbersDropTest extends ModeTest {

    @Test
    public void quickHardDropsKeepTheGameRunning() throws Exception {
        openMode(5, 0);
        for (int i = 0; i < 10; i++) {
            press(FIRE);
        }
        // One second for the last drops to land before the game is looked up again.
        Thread.sleep(1000);
        assertTrue("the game is still on", awaitScene(32) == game); // awaitScene fails if the game thread has died
    }
}
