/**
 * Animated sprite that reads a short-array palette after its base data; on resize it interpolates
 * its values through that palette and ticks, unless it has no target.
 */
public final class Widget extends AnimatedSprite {
    public final void onResize(int width, int height)
    {
        if(target == null)
            return;
        Interpolator.interpolate(width, values, palette);
        tick();
    }
    public final void readFrom(DataReader reader)
    {
        super.readFrom(reader);
        palette = Interpolator.toShortArray(reader.readObject((byte)89, false, false));
    }
    public short palette[];
}
