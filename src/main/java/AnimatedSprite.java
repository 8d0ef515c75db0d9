// An animation channel: holds up to four values and hands them to a target observer's onShow(channel, ...), which applies them (or, asked with false, stores its own into them).
public class AnimatedSprite extends Observer
{
    public Observer target;
    public int channel;
    public int[] values = new int[4];
    public boolean released;

    // Binds the channel to a target; a new target is driven again even if the channel was released
    public final void bind(Observer target, int channel)
    {
        this.target = target;
        this.channel = channel;
        if(target != null)
            released = false;
    }

    // Binds the channel read from the data to a target
    public final void setTarget(Observer target)
    {
        this.target = target;
        if(target != null)
            released = false;
    }

    // A released channel keeps its target but no longer drives it
    public final void setReleased(boolean released)
    {
        this.released = released;
    }

    // Applies the current values to the target
    public final void tick()
    {
        if(target != null && !released)
            target.onShow(channel, true, this);
    }

    // The channel (packed short), then the observer it drives: an object read before it (a reference), or null when the code binds it
    public void readFrom(DataReader reader)
    {
        channel = reader.readShort();
        target = Observer.cast(reader.readObject((byte)0, true, false));
    }

    public final short getX()
    {
        return (short)values[0];
    }

    public final short getY()
    {
        return (short)values[1];
    }

    public final short[] getRect()
    {
        return RectUtil.makeRect((short)values[0], (short)values[1], (short)values[2], (short)values[3]);
    }

    public final boolean hasOddX()
    {
        return (values[0] & 1) != 0;
    }

    public final void setPos(short x, short y)
    {
        values[0] = x;
        values[1] = y;
    }

    public final void setRect(short x, short y, short w, short h)
    {
        setPos(x, y);
        values[2] = w;
        values[3] = h;
    }

    public final void setRect(short[] rect)
    {
        for(int i = 0; i < rect.length && i < values.length; i++)
            values[i] = rect[i];
    }

    public final void setFlag(boolean flag)
    {
        values[0] = flag ? 1 : 0;
    }
}
