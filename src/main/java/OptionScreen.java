public final class OptionScreen extends IntList
{
    public final void setFlag(int index)
    {
        super.setFlag(index);
        Engine.getInstance().getSceneCanvas().open(0);
    }

    public final void clearFlag()
    {
        super.clearFlag();
        Engine.getInstance().getSceneCanvas().close();
    }
}
