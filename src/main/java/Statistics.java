// The running totals kept across the rounds of a session: every TetrisPlayer adds its frames' time played.
public final class Statistics
{
    private static Statistics instance;

    public static Statistics getInstance()
    {
        if (instance == null)
            instance = new Statistics();

        return instance;
    }

    // the saved total time played (PlayState.elapsed, shown by OptionsScreen)
    public final void AddScore(int amount)
    {
        Engine.getInstance().getPlayState().addElapsed(amount);
    }
}
