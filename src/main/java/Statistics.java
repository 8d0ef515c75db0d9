// The running totals kept across the rounds of a session (score added by every TetrisPlayer).
public final class Statistics
{
    private static Statistics instance;

    public int totalScore;

    public static Statistics getInstance()
    {
        if (instance == null)
            instance = new Statistics();

        return instance;
    }

    public final void AddScore(int amount)
    {
        totalScore += amount;
    }

    // the mode's own objective was met ('2+ at once' and the like): the current playlist entry counts as achieved,
    // as AchievementTracker.onComplete does for its mode phases (no AchievementTracker is made in the tree)
    public final void onComplete()
    {
        Engine.getInstance().getPlayState().setCurrent(true);
    }
}
