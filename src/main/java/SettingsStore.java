public final class SettingsStore
{
    // the ghost piece (where the falling piece would land) is drawn while this is set
    public boolean showGhost = true;

    public final void readSettings(DataStream stream)
    {
        if (stream.flag)
        {
            boolean flag = stream.readBool();
            int i = stream.readInt();
            int j = stream.readInt();
            setSound(flag);
            setLastStage((short)i);
            setCurrentStage((short)j);
        }
    }

    public final void writeSettings(DataStream stream)
    {
        boolean flag = isSoundOn();
        short bestStage = getBestStage();
        short currentStage = getCurrentStage();
        stream.writeBool(flag);
        stream.writeInt(bestStage);
        stream.writeInt(currentStage);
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

    public static void setLastStage(short stage)
    {
        Engine.getInstance().getMenu().select(stage);
    }

    public static short getBestStage()
    {
        return Engine.getInstance().getMenu().selected;
    }

    public static void setCurrentStage(short stage)
    {
        Engine.getInstance().getMenu().mode = stage;
    }

    private static short getCurrentStage()
    {
        return Engine.getInstance().getMenu().mode;
    }

    public static void flushSettings()
    {
        Engine.getInstance().getSelector().refresh();
    }
}
