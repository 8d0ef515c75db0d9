import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A tap on a list arrow acts as RIGHT does: Challenge's '>' (record 84, at 170..186 x 150..174) picks the next level;
 * a tap on the level between the arrows still plays it (the "Get ready" page comes).
 */
public class TapArrowTest extends EmulatorTest {

    @Test
    public void tappingChallengesArrowChangesTheLevel() throws Exception {
        toMainMenu();
        press(DOWN);
        press(FIRE);
        long end = System.currentTimeMillis() + 20000;
        // Gives 20 s to reach the levels (21), pressing Continue on the intro page when it shows.
        while ((Integer) field(scene(), "id") != 21 && System.currentTimeMillis() < end) {
            if ((Integer) field(scene(), "id") == 14 && (Integer) field(scene(), "flags") == 6) {
                press(FIRE);        // the page before Challenge (the first time only): Continue
            }
            Thread.sleep(50);
        }
        Object levels = field(awaitScene(21), "owner");
        assertEquals("level 1 first", 0, field(levels, "selected"));
        // (178, 162) lies inside '>' at 170..186 x 150..174.
        tap(178, 162);
        Thread.sleep(500);
        assertEquals("the tap on '>' picks level 2", 1, field(levels, "selected"));
        // (100, 162) lies between the arrows: it plays the level, and the "Get ready" page (23)
        // comes.
        tap(100, 162);
        awaitScene(23);
    }
}
