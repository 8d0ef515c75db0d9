/**
 * Heads-up panel built from cached resource 2588751. load acquires the resource, and init reads
 * the script and the scene at entry 4; all other calls need both steps first. applyLamps sets the
 * picture at entry 0 from the pixel data at entry 2 (when useAlt, which is the default) or entry
 * 1. It then lights the first lampCount of the five lamp maps at entries 6 to 10 and turns the
 * rest off.
 */
public final class HudPanel
{

    public final void applyLamps()
    {
        Picture picture = Picture.cast(script.get(0));
        byte pixels[];
        if (useAlt)
        {
            pixels = ResourceBytes.castBytes(script.get(2));
        } else
        {
            pixels = ResourceBytes.castBytes(script.get(1));
        }
        picture.setPixels(pixels);
        // Example with lampCount 3: entries 6, 7 and 8 select 1, and entries 9 and 10 select 0.
        for (int i = 0; i < lampCount; i++)
        {
            ScrollingMap.cast2(script.get(6 + i)).select(1);
        }

        for (int j = lampCount; j < 5; j++)
        {
            ScrollingMap.cast2(script.get(6 + j)).select(0);
        }

    }

    public final void dispose()
    {
        if (scene != null)
        {
            // The scene is detached only when init has set it.
            bindScene(null);
        }
        if (resource != null)
        {
            ObjectCache.release(resource);
            resource = null;
        }
    }

    public final void resetLamps()
    {
        for (int i = 0; i < 5; i++)
        {
            ScrollingMap.cast2(script.get(6 + i)).select(0);
        }

    }

    public final void setPair(short first, short second)
    {
        scene.setOffset(first, second);
    }

    public final void setVisible(boolean visible)
    {
        scene.setVisible(visible);
    }

    public final boolean isVisible()
    {
        return scene.visible;
    }

    public final void init()
    {
        script = resource.holder;
        scene = SpriteGroup2.fromObject(script.get(4));
    }

    public final void bindScene(SpriteGroup2 parent)
    {
        scene.setParent(parent);
    }

    public final void load()
    {
        resource = ObjectCache.acquire(2588751);
    }

    public DataReader script;
    public boolean useAlt;
    public TileSlot resource;
    public int lampCount;
    public SpriteGroup2 scene;

    public HudPanel()
    {
        useAlt = true;
    }
}
