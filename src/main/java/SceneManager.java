/**
 * Holds one cached resource chosen by mode, along with the scene cell and overlay read from it.
 * setMode only acts when the mode changes: it unloads everything and then acquires resource
 * 1867833 for mode 0, or the id given by the engine assets' slot limit for mode 1. load reads
 * entry 0 as the scene and entry 1 as the overlay. update then attaches the scene under a parent,
 * sizes it to the parent and registers the overlay. release undoes that attachment but keeps the
 * resource.
 */
public final class SceneManager
{

    public final void release()
    {
        if (scene != null)
        {
            scene.setParent((SpriteGroup2)null);
        }
        if (overlay != null)
        {
            overlay.unregister();
        }
    }

    public final boolean isReady()
    {
        // Needs a resource; callers check hasResource first.
        return resource.isActive();
    }

    public final void setMode(byte newMode)
    {
        if (mode != newMode)
        {
            // Modes other than 0 and 1 leave no resource after unloading.
            unload();
            mode = newMode;
            if (newMode == 0)
            {
                currentScene = -1;
                resource = ObjectCache.acquire(1867833);
            } else
            if (newMode == 1)
            {
                resource = ObjectCache.acquire(Engine.getInstance().getAssets().getSlotLimit());
            }
        }
    }

    public final void update(SpriteGroup2 parent)
    {
        if (scene != null)
        {
            scene.setParent(parent);
            scene.refresh();
            scene.setBounds(parent.posX, parent.posY, parent.width, parent.height);
        }
        if (overlay != null)
        {
            overlay.register();
        }
    }

    private void unload()
    {
        if (scene != null)
        {
            scene = null;
        }
        if (overlay != null)
        {
            overlay = null;
        }
        if (resource != null)
        {
            ObjectCache.release(resource);
            resource = null;
        }
    }

    public final void load()
    {
        if (resource != null)
        {
            scene = Cell.cast(resource.holder.get(0));
            overlay = ChildGroup.asChildGroup(resource.holder.get(1));
        }
    }

    public final boolean hasResource()
    {
        if (resource != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public SceneManager()
    {
        currentScene = -1;
        overlayCode = -1;
    }

    public byte currentScene;
    public Cell scene;
    public byte overlayCode;
    public ChildGroup overlay;
    public TileSlot resource;
    /**
     * Starts at -1 so the first setMode to 0 or 1 always acquires a resource.
     */
    public byte mode = -1;
}
