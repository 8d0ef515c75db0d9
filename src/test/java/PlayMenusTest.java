import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's ways into play: Challenge, Custom and Modes open their screens; a campaign cell leads through SpeedScreen to the game. */
public class PlayMenusTest extends EmulatorTest {

    @Test
    public void theMenusLeadIntoPlay() throws Exception {
        toMainMenu();
        // The menu keeps its cursor on return, so one DOWN each time moves to the next entry. The
        // three UPs from Modes go back to Campaign.
        press(DOWN);
        press(FIRE);
        throughIntro(21);           // Challenge: the intro page (first time), then the levels
        press(SOFT_RIGHT);
        awaitScene(3);
        press(DOWN);
        press(FIRE);
        throughIntro(13);           // Custom
        press(SOFT_RIGHT);
        awaitScene(3);
        press(DOWN);
        press(FIRE);
        awaitScene(20);             // Modes
        press(SOFT_RIGHT);
        awaitScene(3);
        press(UP);
        press(UP);
        press(UP);
        press(FIRE);
        Object map = awaitScene(12); // the stage map: the reel settles on the first cell, then FIRE plays it
        long end = System.currentTimeMillis() + 10000;
        // Ends on the 10 s timeout too, without failing; the later scene waits fail instead.
        while (!(Boolean) field(field(map, "owner"), "visible") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        press(FIRE);
        awaitScene(23);             // SpeedScreen, then the game takes its place
        end = System.currentTimeMillis() + 10000;
        while ((Integer) field(scene(), "id") != 32 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the game is on top", 32, ((Integer) field(scene(), "id")).intValue());
        // SpeedScreen hands over to the game, so the game's parent is the stage map (12), not
        // SpeedScreen (23).
        assertEquals("over the stage map (SpeedScreen is gone)", 12, ((Integer) field(field(scene(), "parent"), "id")).intValue());
    }

    /** The page before Challenge and Custom comes the first time only: FIRE (Continue) goes on to the screen. */
    private void throughIntro(int id) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object scene = scene();
            int top = (Integer) field(scene, "id");
            // Scene 14 with flags 6 is the intro page ready for input. Either it or the target
            // screen ends the wait.
            if (top == id || (top == 14 && (Integer) field(scene, "flags") == 6)) {
                break;
            }
            Thread.sleep(50);
        }
        // FIRE is pressed only if the intro page is on top. On later runs the target screen comes
        // directly.
        if ((Integer) field(scene(), "id") == 14) {
            press(FIRE);
        }
        assertTrue(awaitScene(id) != null);
    }
}
