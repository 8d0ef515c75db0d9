// HUD panel of the game scene (BattleScreen's timer and title bar): loads record menuId, lays its root into the scene and labels it with text textKey.
public class ScreenBase
{
    public TetrisPlayer player;
    public int menuId;
    public int textKey;
    public TileSlot resource;
    public DataReader scene;
    public SpriteGroup2 root;
    public LineLayout label;

    // Starts loading the panel's record; BattleScreen polls isReady() afterwards.
    public void reset()
    {
        if (resource == null)
        {
            resource = ObjectCache.acquire(menuId);
        }
    }

    public boolean isReady()
    {
        return resource != null && resource.isActive();
    }

    // Reads the loaded record: value 0 is the panel's root, value 1 its label.
    public void load()
    {
        scene = resource.holder;
        root = SpriteGroup2.fromObject(scene.get(0));
        label = LineLayout.fromObject(scene.get(1));
    }

    // Lays the panel into the battle screen; subclasses set textKey and their own parts first.
    public void refresh(BattleScreen screen)
    {
        label.setTextData(TextUtil.getDescText(textKey));
        root.setParent(screen.sceneRef);
    }

    // Per-frame time in ms while the player is loaded.
    public void update(int elapsed)
    {
    }

    // A new round begins: the panel goes back to its plain layout before it is laid out again.
    public void start()
    {
        onReady();
    }

    public void onReady()
    {
    }

    public void setVisible(boolean visible)
    {
        if (root != null)
        {
            root.setVisible(visible);
        }
    }

    // Takes the panel out of the scene (the board is released).
    public void clear()
    {
        if (root != null)
        {
            root.setParent(null);
        }
    }

    public void dispose()
    {
        clear();
        if (resource != null)
        {
            ObjectCache.release(resource);
            resource = null;
        }
        scene = null;
        root = null;
        label = null;
    }
}
