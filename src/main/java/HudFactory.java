/**
 * Creates a fresh Engine on every call; nothing is cached.
 */
public final class HudFactory
{
    public static Engine create()
    {
        return new Engine();
    }
}
