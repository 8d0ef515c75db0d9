/**
 * Watches game events and calls setCurrent(true) on the engine's shared play state when an event
 * meets the goal picked by the phase byte given to the constructor. The constructor clears that
 * flag and both counters. Each event method then tests its input against the phase, and a match
 * calls flag. Nothing here sets the flag back to false. onStep also calls markFilled on the play
 * state every time, whether or not a goal is met.
 */
public final class AchievementTracker
{

    private void reset()
    {
        count = 0;
        streak = 0;
    }

    private boolean isPhase(byte phase)
    {
        if (state == phase)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private void flag()
    {
        controls.setCurrent(true);
    }

    private static boolean isCode6(int i)
    {
        if (i == 6)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static boolean isBasicCode(int i)
    {
        if (i == 0 || i == 1 || i == 2 || i == 4 || i == 5)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static boolean isSpecialCode(int i)
    {
        if (i == 3 || i == 6)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void increment()
    {
        // Resets streak, so onCount only sums values reported since the last increment.
        count++;
        streak = 0;
    }

    public AchievementTracker(byte phase)
    {
        state = phase;
        controls = Engine.getInstance().getPlayState();
        controls.setCurrent(false);
        reset();
    }

    public final void onStep(int i)
    {
        // Phase 4 is met by a step value of 20000 or less. Phase 3 is met while count is still 35
        // or less. Because state holds one phase, at most one of these tests can pass.
        if (i <= 20000 && isPhase((byte)4))
        {
            flag();
        }
        if (count <= 35 && isPhase((byte)3))
        {
            flag();
        }
        controls.markFilled();
    }

    public final void onCount(int i)
    {
        if (isPhase((byte)5))
        {
            streak += i;
            // Example in phase 5: onCount(3) then onCount(5) makes streak 8 and flags. An
            // increment between them resets streak, so the second call only reaches 5.
            if (streak >= 8)
            {
                flag();
            }
        }
    }

    public final void onBlock(int i)
    {
        // && binds tighter than ||, so each phase is paired with its own codes: phase 2 with 0, 1,
        // 2, 4 or 5; phase 0 with 3 or 6; phase 1 with 6 only.
        if (isPhase((byte)2) && isBasicCode(i) || isPhase((byte)0) && isSpecialCode(i) || isPhase((byte)1) && isCode6(i))
        {
            flag();
        }
    }

    public final void onComplete()
    {
        // Phases 6 through 12 are met by completion alone.
        if (isPhase((byte)6) || isPhase((byte)7) || isPhase((byte)8) || isPhase((byte)9) || isPhase((byte)10) || isPhase((byte)11) || isPhase((byte)12))
        {
            flag();
        }
    }

    public byte state;
    public PlayState controls;
    public int count;
    public int streak;
}
