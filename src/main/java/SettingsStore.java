/**
 * Saves and restores the sound flag, the selected menu entry and the menu mode through a
 * DataStream. The order is always a bool followed by two ints. readSettings applies the values
 * only when the stream's flag is set, and writeSettings sets that flag after writing. The two
 * shorts are written as ints and narrowed back to short on reading.
 */
public final class SettingsStore
{
    // the ghost piece (where the falling piece would land) is drawn while this is set
    public boolean showGhost = true;

    public final void readSettings(DataStream stream)
    {
        if (stream.flag)
        {
            // The read order must match the write order in writeSettings.
            boolean flag = stream.readBool();
            int i = stream.readInt();
            int j = stream.readInt();
            setSound(flag);
            setLanguage((short)i);
            setLanguageChoice((short)j);
        }
    }

    public final void writeSettings(DataStream stream)
    {
        boolean flag = isSoundOn();
        short language = getLanguage();
        short languageChoice = getLanguageChoice();
        stream.writeBool(flag);
        stream.writeInt(language);
        stream.writeInt(languageChoice);
        // Setting the flag marks the stream as holding settings, which readSettings checks before
        // applying them.
        stream.setFlag(true);
    }

    public static void setSound(boolean flag)
    {
        Engine.getInstance().getSelector().setSound(flag);
    }

    public static boolean isSoundOn()
    {
        return Engine.getInstance().getSelector().soundOn;
    }

    public static void setLanguage(short language)
    {
        Engine.getInstance().getMenu().select(language);
    }

    public static short getLanguage()
    {
        return Engine.getInstance().getMenu().selected;
    }

    public static void setLanguageChoice(short language)
    {
        Engine.getInstance().getMenu().mode = language;
    }

    private static short getLanguageChoice()
    {
        return Engine.getInstance().getMenu().mode;
    }

    public static void flushSettings()
    {
        // Asks the selector to refresh after settings change.
        Engine.getInstance().getSelector().refresh();
    }
}
