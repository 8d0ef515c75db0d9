/**
 * Pairs a Painter with SpriteFrames read from a DataReader and forwards measuring, painting and
 * per-frame calls to the painter along with those frames. When the painter is a GlyphLayout,
 * readFrom points the frames' coords at the layout's codes and has the layout build its table from
 * them.
 */
public final class IconSet
{
    public final void readFrom(DataReader reader)
    {
        this.painter = Painter.cast(reader.readObject((byte)112, true, false));
        this.frames = SpriteFrames.castFrom(reader.readObject((byte)37, true, false));

        if (this.painter instanceof GlyphLayout)
        {
            // The frames then share the layout's codes array, and buildTable gets it together with
            // the frame count, so this step needs the frames already read.
            this.frames.coords = ((GlyphLayout)this.painter).codes;
            short[] codes = this.frames.coords;
            int i = this.frames.getFrameCount();
            ((GlyphLayout)this.painter).buildTable(codes, i);
        }
    }

    public static IconSet cast(Object obj)
    {
        return (IconSet)obj;
    }

    private int measureRange(ByteString bytestr, int offset, int length, boolean included, boolean authentic)
    {
        // A zero length returns 0 without calling the painter.
        if (length == 0)
            return 0;
        else
            return this.painter.measure(this.frames, bytestr, offset, length, included, authentic);
    }

    public final int measure(ByteString bytestr)
    {
        return this.measureRange(bytestr, 0, bytestr.size());
    }

    public final int getKind()
    {
        return this.painter.kind();
    }

    private int drawFrame(byte val, boolean flag1, boolean flag2, boolean flag3)
    {
        return this.painter.drawFrame(this.frames, val, flag1, flag2, flag3);
    }

    public final byte getLayer()
    {
        return this.painter.layer();
    }

    public final void paint(RectPacker packer, ByteString bytestr, short x, short y, int offset, int length)
    {
        this.painter.paint(this.frames, packer, bytestr, x, y, offset, length);
    }

    private int measureRange(ByteString bytestr, int offset, int length)
    {
        // The shorter overloads default included and authentic to true, so measure(bytestr)
        // measures the whole string with both flags true.
        return this.measureRange(bytestr, offset, length, true);
    }

    public final int measureRange(ByteString bytestr, int offset, int length, boolean included)
    {
        return this.measureRange(bytestr, offset, length, included, true);
    }

    public final int charWidth(byte val, boolean isFirst, boolean isLast)
    {
        // charWidth is drawFrame with the third flag always true.
        return this.drawFrame(val, isFirst, isLast, true);
    }

    public Painter painter;
    public SpriteFrames frames;
}
