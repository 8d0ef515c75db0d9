// A cell that shows one frame of a SpriteFrames strip at its position (value type 90); select() picks the frame, setMap() the strip.
public class ScrollingMap extends Cell
{
    public SpriteFrames map;
    public int currentIndex;
    public SpriteGroup2 group;

    public void readFrom(DataReader reader)
    {
        super.readFrom(reader);
        map = SpriteFrames.castFrom(reader.readObject((byte)37, true, false));
        currentIndex = reader.readShort();
    }

    public static ScrollingMap cast2(Object obj)
    {
        return (ScrollingMap)obj;
    }

    public void draw(RectPacker renderer)
    {
        if(map != null && currentIndex >= 0 && currentIndex < map.getFrameCount())
            map.drawSimple(currentIndex, renderer, posX, posY);
    }

    public final void select(int index)
    {
        if(index != currentIndex)
        {
            currentIndex = index;
            invalidate();
        }
    }

    // animation channel 7: the frame shown (the modes' effect tracks, the line-clear beams); the others as a Cell
    public void onShow(int channel, boolean animate, AnimatedSprite sprite)
    {
        if(channel != 7)
            super.onShow(channel, animate, sprite);
        else if(animate)
            select(sprite.getX());
        else
            sprite.setPos((short)currentIndex, (short)0);
    }

    public final void setMap(SpriteFrames frames)
    {
        map = frames;
        invalidate();
    }

    // The group this cell is moved into by init() (a reel of ReelScroller); it is handed back with setParent
    public final void setGroup(SpriteGroup2 group)
    {
        this.group = group;
    }

    public final void init()
    {
        setParent(group);
    }
}
