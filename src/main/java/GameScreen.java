/**
 * Timed overlay that shows a label and the player's score, built from cached resource 98307.
 * acquireHandle gets the resource, and onInit reads the scene group and two text layouts from it;
 * both must run before begin, onStart, onReset or onRunning use those objects. begin fills the
 * texts and gives the button command 11. onReset hides the scene, onRunning invalidates the
 * world's scene and shows the overlay, and onStart attaches it to the target. dispose detaches the
 * scene and releases the resource before the base teardown.
 */
public final class GameScreen extends TimedAction
{

    public final void dispose()
    {
        if (scene != null)
        {
            scene.setParent((SpriteGroup2)null);
            scene = null;
        }
        if (resource != null)
        {
            ObjectCache.release(resource);
        }
        super.dispose();
    }

    public final boolean isBusy()
    {
        // Busy only while the resource exists, is active, and the base action is busy too.
        if (resource != null && resource.isActive() && super.isBusy())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final void onStart()
    {
        super.onStart();
        scene.setParent(target);
    }

    public GameScreen(BattleScreen progressAction, ViewHolder firstHolder, ViewHolder secondHolder)
    {
        super(progressAction, firstHolder, secondHolder);
        slotOffset = 0;
        startValue = 0;
    }

    public final void begin(boolean flag)
    {
        labelSprite.setText(new ByteString(TextUtil.lookupText(40, -2144403367)));
        ByteString text = new ByteString();
        // The score is wrapped in a fresh ByteString before it is set as the icon text.
        text.concat(new ByteString(world.player.score));
        iconSprite.setText(text);
        originB.setText(TextUtil.getDescText(3));
        originB.setCommand(11);
        super.begin(flag);
    }

    public final void interrupt(int i)
    {
        super.interrupt(i);
    }

    public final void onRunning()
    {
        // The world's scene is invalidated before the overlay is shown.
        world.sceneRef.invalidate();
        scene.setVisible(true);
        super.onRunning();
    }

    public final void onInit()
    {
        super.onInit();
        DataReader reader = resource.holder;
        scene = SpriteGroup2.fromObject(reader.get(0));
        labelSprite = LineLayout.fromObject(reader.get(1));
        iconSprite = LineLayout.fromObject(reader.get(2));
    }

    public final void onReset()
    {
        super.onReset();
        scene.setVisible(false);
    }

    public final void acquireHandle()
    {
        super.acquireHandle();
        resource = ObjectCache.acquire(98307);
    }

    public TileSlot resource;
    public LineLayout iconSprite;
    public LineLayout labelSprite;
    public SpriteGroup2 scene;
}
