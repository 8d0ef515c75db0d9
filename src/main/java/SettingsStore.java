public final class SettingsStore
{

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
        Engine.getInstance().getSoundSettings().setEnabled(flag);
    }

    public static boolean isSoundOn()
    {
        return Engine.getInstance().getSoundSettings().enabled;
    }

    public static void setLastStage(short stage)
    {
        Engine.getInstance().getProgress().recordStage(stage);
    }

    public static short getBestStage()
    {
        return Engine.getInstance().getProgress().bestStage;
    }

    public static void setCurrentStage(short stage)
    {
        Engine.getInstance().getProgress().currentStage = stage;
    }

    private static short getCurrentStage()
    {
        return Engine.getInstance().getProgress().currentStage;
    }

    public static void flushSettings()
    {
        Engine.getInstance().getSoundSettings().save();
    }
}
