// Static helpers for rectangles kept as short[4]: x, y, width, height.
public final class RectUtil
{
    /**
     * The getters do no length check, so an array shorter than four entries throws.
     */
    public static short getFirst(short[] rect)
    {
        return rect[0];
    }

    public static short getSecond(short[] rect)
    {
        return rect[1];
    }

    public static short getThird(short[] rect)
    {
        return rect[2];
    }

    public static short getFourth(short[] rect)
    {
        return rect[3];
    }

    public static short[] makeRect(short x, short y, short width, short height)
    {
        short rect[] = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
        return rect;
    }

    /**
     * Left and top edges are inside and right and bottom are not: with x=0 and width=10, px=9 is
     * in and px=10 is out. The sums are done in int, so they don't wrap at 16 bits.
     */
    public static boolean containsPoint(short x, short y, short width, short height, short px, short py)
    {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
