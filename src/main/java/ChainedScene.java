/**
 * Keeps a stack of scenes linked through next, with GameApp.rootPanel as the top, and moves
 * between them by sending negative message codes to handleEvent through dispatchEvent. pushTo can
 * link a scene on top and sends it -112; enter then takes over the root, unwinding the scenes
 * above it with -111 and detaching each with -113, or detaches its source when the mode is 2. -110
 * walks down the next links and, at the bottom, empties the stack. GameApp.lastKey carries the
 * transition mode from pushTo to enter, and enter resets it to 0.
 */
public final class ChainedScene extends SpriteGroup2
{

    private static void returnToPrevious(int i)
    {
        GameApp app = GameApp.getInstance();
        ChainedScene root = app.rootPanel;
        // previous is the scene below the current root. When there is one it is re-entered in mode
        // 1; otherwise the stack is emptied.
        ChainedScene previous = root.next;
        if (previous != null)
        {
            pushTo((byte)1, previous, i);
            return;
        }
        // With nothing below, hover is turned off and rootPanel is cleared before the old root is
        // detached.
        app.invalidate();
        HoverTracker.getInstance().deactivate();
        app.rootPanel = null;
        root.setParent((SpriteGroup2)null);
    }

    private void enter()
    {
        GameApp app = GameApp.getInstance();
        // Mode 1 takes over from the current root. Any other mode uses this scene's next as the
        // source.
        byte mode = app.lastKey;
        Cell source;
        if (mode == 1)
        {
            source = app.rootPanel;
        } else
        {
            source = next;
        }
        SpriteGroup2 inheritedParent = null;
        if (source != null)
        {
            // The source's parent is borrowed only when this scene has none, so a scene that is
            // already placed keeps its place.
            if (parent == null)
            {
                inheritedParent = source.parent;
            }
            if (mode == 1)
            {
                // Sending -111 to itself with the source as sender runs the unwinding loop from
                // the source down to this scene. After that, this scene becomes the root.
                dispatchEvent(source, -111, -1);
                app.rootPanel = this;
            } else
            if (mode == 2)
            {
                source.setParent((SpriteGroup2)null);
            }
            if (inheritedParent != null)
            {
                setParent(inheritedParent);
            }
        }
        // pushTo deactivated hover, so enter turns it back on. Resetting lastKey makes a later
        // -112 that does not come through pushTo use next.
        app.clearKeys();
        invalidate();
        HoverTracker.getInstance().enable();
        app.lastKey = 0;
    }

    private void forward(Cell sender, int message, int arg)
    {
        // This scene is detached before the same message goes to next, so a -110 detaches every
        // scene along the chain until one with no next handles it.
        setParent((SpriteGroup2)null);
        next.dispatchEvent(sender, message, arg);
    }

    private static void pushTo(byte mode, ChainedScene scene, int i)
    {
        GameApp app = GameApp.getInstance();
        if (i == -2)
        {
            // Only -2 links the scene above the current root and makes it root. Other values, such
            // as the -3 from returnToPrevious, only re-enter it.
            scene.next = app.rootPanel;
            app.rootPanel = scene;
        }
        app.lastKey = mode;
        app.invalidate();
        HoverTracker.getInstance().deactivate();
        scene.dispatchEvent(app.rootPanel, -112, i);
    }

    public final boolean handleEvent(Cell sender, int message, int arg)
    {
        switch (message)
        {
        case -113:
            // In the unwinding loop the sender is the scene being removed, so each unwound scene
            // is detached by the scene below it.
            sender.setParent((SpriteGroup2)null);
            return true;

        case -112:
            enter();
            return true;

        case -111:
        {
            // Unwinds every scene stacked above this one
            ChainedScene following;
            // The loop expects this scene to lie on the sender's next chain, and it stops when it
            // reaches it.
            for (ChainedScene scene = (ChainedScene)sender; scene != this; scene = following)
            {
                following = scene.next;
                scene.next = null;
                following.dispatchEvent(scene, -113, -1);
            }

            return true;
        }

        case -110:
            if (next != null)
            {
                forward(sender, message, arg);
            } else
            {
                GameApp app = GameApp.getInstance();
                // Trace at the bottom of the stack: every scene above is unwound and this one
                // becomes root. returnToPrevious then finds no next, clears rootPanel and detaches
                // this scene, so the whole stack closes.
                dispatchEvent(app.rootPanel, -111, -1);
                app.rootPanel = this;
                app.lastKey = 0;
                returnToPrevious(-3);
            }
            return true;

        default:
            return false;
        }
    }

    public ChainedScene next;
}
