/*
 * Provides one shared haptic helper stored on GameContext and created on the first instance()
 * call. buzz vibrates the game's Display only while enabled is true.
 */
import javax.microedition.lcdui.Display;

/**
 * Vibrator - 触感反馈（单例）。
 */
public final class Vibrator {
    public boolean enabled;

    public static Vibrator instance() {
        if (GameContext.instance().vibrator == null) GameContext.instance().vibrator = new Vibrator();
        return GameContext.instance().vibrator;
    }

    private void vibrate2(int ms) {
        if (enabled) {
            Display.getDisplay(GameContext.instance().game).vibrate(ms);
        }
    }

    /**
     * Under MIDP's Display.vibrate, a duration of 0 turns vibration off.
     */
    public final void buzz() { vibrate2(0); }
}
