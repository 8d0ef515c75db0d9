/**
 * Holds a frame table of 8 shorts per frame and one Picture, both filled by load, and draws frame
 * i through a RectPacker either as a plain sub-image or tiled across a box. load must run first,
 * because every other method indexes coords.
 */
public final class SpriteFrames
{
    public final void load(DataReader reader)
    {
        coords = ShortArrays.castShorts(reader.readObject((byte)52, false, false));
        frames = Picture.cast(reader.readObject((byte)21, true, false));
    }

    public static SpriteFrames castFrom(Object obj)
    {
        return (SpriteFrames)obj;
    }
    
    public final int getFrameCount()
    {
        // The frame count is the table length divided by 8, matching the 8 shorts per frame.
        return ShortArrays.lengthDiv8(coords);
    }

    // each frame takes 8 shorts: source x, y, width, height, draw offset x, y, tile offset x, y
    public final short getOffsetX(int i)
    {
        return coords[(i << 3) + 6];
    }

    public final short getOffsetY(int i)
    {
        return coords[(i << 3) + 7];
    }

    public final short getWidthAt(int i)
    {
        return coords[(i << 3) + 2];
    }

    public final short getHeightAt(int i)
    {
        return coords[(i << 3) + 3];
    }

    public final void draw(int i, RectPacker painter, short x, short y, short width, short height, boolean flag, boolean tiled)
    {
        // Frame 3 starts at offset 24.
        int j = i << 3;
        short drawX = (short)(x + coords[j + 4]);
        short drawY = (short)(y + coords[j + 5]);
        // The tiled path receives the draw offset relative to x and y, the tile offset and the box
        // width and height; the plain path ignores width and height.
        if(flag || tiled)
            painter.drawTiled(frames, coords[j + 6], coords[j + 7], (short)(drawX - x), (short)(drawY - y), coords[j + 0], coords[j + 1], coords[j + 2], coords[j + 3], x, y, width, height);
        else
            painter.drawImage(frames, drawX, drawY, coords[j + 0], coords[j + 1], coords[j + 2], coords[j + 3]);
    }

    public final void drawSimple(int i, RectPacker painter, short x, short y)
    {
        // Zero size and both flags false always select the plain drawImage path.
        draw(i, painter, x, y, (short)0, (short)0, false, false);
    }

    public short coords[];
    public Picture frames;
}
