/**
 * Reads GameApp's millisecond clock and discards the value.
 */
public final class TimeKeeper
{

    public static void touch()
    {
        GameApp.getTimeMillis();
    }
}
