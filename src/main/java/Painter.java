/**
 * Declares how a ByteString is drawn with SpriteFrames: paint draws length bytes from offset at x,
 * y with a RectPacker, drawFrame handles one byte with flags for first and last position and for
 * cutting the trailing bearing, and measure sizes a range with the same kind of flags.
 */
public abstract class Painter {

    public abstract byte kind();

    public abstract void paint(SpriteFrames s,
                               RectPacker r,
                               ByteString str,
                               short x,
                               short y,
                               int offset,
                               int length);

    public abstract byte layer();

    public abstract int drawFrame(SpriteFrames frames,
                                  byte c,
                                  boolean isFirst,
                                  boolean isLast,
                                  boolean cutTrailBearing);

    public abstract int measure(SpriteFrames s,
                                ByteString str,
                                int offset,
                                int length,
                                boolean cutTrailBearing,
                                boolean firstChar);

    public static Painter cast(Object obj) {
        return (Painter) obj;
    }

}
