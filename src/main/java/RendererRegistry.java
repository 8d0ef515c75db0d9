// Holds the current RectPacker.
public final class RendererRegistry
{
    public static RectPacker current;
    
    /**
     * Returns whether RectPacker.create produced a renderer; on failure current ends up null.
     */
    private static boolean createRenderer(int[] frames)
    {
        final RectPacker temp = RectPacker.create(frames);
        current = null;
        current = temp;
        
        if (current != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static boolean register(int[] frames)
    {
        return createRenderer(frames);
    }
    
    public static short[] getFrameSizes()
    {
        // getFrameSizes and resetRenderer need a registered renderer, since they use current
        // directly.
        return current.bounds;
    }
        
    public static RectPacker getCurrent()
    {
        return current;
    }

    public static void resetRenderer()
    {
        current.pack();
    }
}
