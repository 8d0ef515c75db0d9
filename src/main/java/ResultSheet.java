// The tally of one round of a TetrisPlayer: lines, the kinds of clears, the final score.
public final class ResultSheet
{
    public byte mode;
    public int lines;
    // clear types 0..6 as TetrisPlayer.EvaluateClear gives them (t-spins, tetris, back-to-back)
    public int[] clears = new int[7];
    public int score;
    public boolean finished;

    public ResultSheet(byte mode)
    {
        this.mode = mode;
    }

    public final void AddLines(int count)
    {
        if (!finished)
            lines += count;
    }

    public final void AddClear(int type)
    {
        if (!finished && type >= 0 && type < clears.length)
            clears[type]++;
    }

    public final void SetScore(int score)
    {
        this.score = score;
    }

    public final void Finish()
    {
        finished = true;
    }
}
