public final class OptionScreen extends IntList
{
    // The code switches the monkey test (PatternMemoryGame) on and off.
    public OptionScreen()
    {
        isToggle = true;
    }

    /**
     * super runs first, so the flag is set before the game is started with 0.
     */
    public final void setFlag(int index)
    {
        super.setFlag(index);
        Engine.getInstance().getPatternGame().start(0);
    }

    public final void clearFlag()
    {
        super.clearFlag();
        Engine.getInstance().getPatternGame().stop();
    }
}
