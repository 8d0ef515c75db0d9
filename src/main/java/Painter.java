public abstract class Painter {

    public abstract byte kind();

    public abstract void paint(SpriteFrames s,
                               RectPacker r,
                               ByteString str,
                               short x,
                               short y,
                               int w,
                               int h);

    public abstract byte layer();

    public abstract int drawFrame(SpriteFrames frames,
                                  byte layer,
                                  boolean drawFrame,
                                  boolean trimWhitespace,
                                  boolean wrapString);

    public abstract int measure(SpriteFrames s,
                                ByteString str,
                                int w,
                                int h,
                                boolean wrap,
                                boolean clip);

    public static Painter cast(Object obj) {
        return (Painter) obj;
    }

}
