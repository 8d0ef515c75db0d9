// The title line of the in-game hint popup, read from a resource value (TetrisPlayer.LoadTexts).
public final class Caption
{
    public ByteString text;

    public static Caption FromData(Object data)
    {
        Caption caption = new Caption();
        caption.text = (ByteString) data;
        return caption;
    }
}
