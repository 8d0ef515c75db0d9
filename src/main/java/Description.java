// The body text of the in-game hint popup, read from a resource value (TetrisPlayer.LoadTexts).
public final class Description
{
    public ByteString text;

    public static Description FromData(Object data)
    {
        Description description = new Description();
        description.text = (ByteString) data;
        return description;
    }
}
