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

    public final boolean isVisible()
    {
        return true;
    }

    public final int getSection()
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
        TextUtil.replaceAll(description, ByteStrings.stringToBytes("[X]"), new ByteString(softDropCount));
        return description;
    }

    public final void loadLayout()
    {
        super.loadLayout();
        DataReader reader = resource.reader;
        setFieldCount(5);
        softDropCount = reader.getInt(4 + 5 * recordStride);
    }
}
