/*
 * Checks that the music started by the first channel of VolumeManager stays at state 400 through a
 * prefetch, and that deallocating its player lets the mixer find channel 0 free.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu's music and the mixer's one channel. */
public class AudioTest extends EmulatorTest {

    @Test
    public void aStartedPlayerKeepsPlayingAndAFreeChannelIsFound() throws Exception {
        toMainMenu();
        Object manager = loader.loadClass("VolumeManager").getMethod("getInstance").invoke(null);
        Object slot = field(field(((Object[]) field(manager, "channels"))[0], "player"), "playerSlot");
        long end = System.currentTimeMillis() + 5000;
        while (!Integer.valueOf(400).equals(call(slot, "getState"))) { // started
            assertTrue("the menu's music plays", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        call(slot, "prefetch");
        assertEquals("a prefetch leaves the started music playing", 400, call(slot, "getState"));

        call(slot, "deallocate"); // frees the channel
        // With the player deallocated, findChannel for a MIDI type must return channel 0.
        Object mixer = field(manager, "mixer");
        assertEquals("the free channel", 0, mixer.getClass().getMethod("findChannel", boolean.class, String.class).invoke(mixer, false, "audio/midi"));
    }
}
