public final class Widget extends AnimatedSprite {
    public final void onResize(int width, int height)
    {
        if(parent == null)
            return;
        Interpolator.interpolate(width, values, coords);
        tick();
    }
    public final void load(DataReader reader)
    {
        super.load(reader);
        coords = Interpolator.toShortArray(reader.find((byte)89, false, false));
    }
    public short coords[];
}
