public final class HudFactory
{
    public static GameApp create()
    {
        return new Engine();
    }
}
