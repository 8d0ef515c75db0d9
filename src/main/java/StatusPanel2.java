/**
 * A TetrisPlayer mode with fixed type, kind and text ids. load reads a line goal from a 5-int
 * record for each variant, and getDescription puts that goal wherever "[X]" appears.
 */
public final class StatusPanel2 extends TetrisPlayer
{
    public StatusPanel2()
    {
        themeId = 0xc0018;
        spawnMode = 2;
    }

    public final byte getKind()
    {
        return 0;
    }

    public final boolean hasTitle()
    {
        return true;
    }

    public final int GetGameType()
    {
        return 0;
    }

    public final int getTitleId()
    {
        return 34;
    }

    public final int getHintId()
    {
        return 35;
    }

    public final int getLabelId()
    {
        return 36;
    }

    public final ByteString getDescription()
    {
        ByteString description = new ByteString(super.getDescription());
        TextUtil.replaceAll(description, ByteStrings.stringToBytes("[X]"), new ByteString(lineGoal));
        return description;
    }

    public final void load()
    {
        super.load();
        DataReader reader = resource.holder;
        setRecordSize(5);
        // Offset 4 in the variant's record, so variant 1 reads index 9.
        lineGoal = reader.getInt(4 + 5 * variant);
    }
}
