/**
 * Base state for a level screen whose subclasses override the empty hooks. Calls must come in this
 * order. The constructor stores the level and resource ids. start acquires the cached resource and
 * its DataReader. show builds the view group on its first call, loads the scene objects, binds the
 * two holders and attaches the scene. dispatch sends input messages to the engine and then to
 * handleAction, handleEvent or handleInput. dispose releases everything in reverse order. state is
 * a bit set tested by hasFlag, and both holders can be toggled by keys 5 and 6.
 */
public class GameLevel2 extends BaseState
{

    public static boolean isEnabled()
    {
        return true;
    }

    public boolean isComplete()
    {
        boolean flag;
        // Loaded means the cached resource is ready and there is either no view loader or a loaded
        // one.
        if (ObjectCache.isLoaded(resource) && (action == null || action.isLoaded()))
        {
            flag = true;
        } else
        {
            flag = false;
        }
        boolean flag1 = flag;
        SceneManager sceneManager = Engine.getInstance().getSceneManager();
        // The scene manager counts only when it holds a resource; then it must also be ready.
        if (sceneManager.hasResource())
        {
            boolean flag2;
            if (flag && sceneManager.isReady())
            {
                flag2 = true;
            } else
            {
                flag2 = false;
            }
            flag1 = flag2;
        }
        return flag1;
    }

    public void tick()
    {
        // group is created in show, so tick needs show to have run first.
        group.activate();
    }

    public void onPause()
    {
    }

    public boolean canExit()
    {
        return true;
    }

    public void dispose()
    {
        // Teardown runs in this order: group, scene manager, both holders, view loader, scene. The
        // cache resource is released only when data is set, that is, when start has run.
        if (group != null)
        {
            group.unregister();
        }
        Engine.getInstance().getSceneManager().release();
        dispatcher.clear();
        dataStream.clear();
        if (action != null)
        {
            action.release();
        }
        if (sceneRef != null)
        {
            sceneRef.setParent((SpriteGroup2)null);
            sceneRef = null;
        }
        if (data != null)
        {
            ObjectCache.release(resource);
            resource = null;
            data = null;
        }
    }

    public boolean onKey(int i)
    {
        return true;
    }

    public void onLeave()
    {
    }

    // The app was hidden (-55) / shown again (-54) while this scene is current (BattleScreen pauses and re-sets its board)
    public void onHide()
    {
    }

    public void onReload()
    {
    }

    public boolean handleTap(int i)
    {
        return false;
    }

    public boolean handleSwipe(int i)
    {
        return false;
    }

    public boolean handleHold(int i)
    {
        return false;
    }

    public void onReset()
    {
    }

    public final boolean handleEvent(ToggleSlot slot, int i)
    {
        boolean flag = false;
        if (i == 0)
        {
            // Only arg 0 queries the engine's events with the slot's flags; any other arg answers
            // false.
            flag = isUnlocked(slot.flags);
        }
        return flag;
    }

    public void onFrame(int i, int j)
    {
    }

    public final boolean handleInput(int message, int key)
    {
        boolean pressed;
        // Only -121 counts as pressed; -120 and -119 both count as released.
        if (message == -121)
        {
            pressed = true;
        } else
        {
            pressed = false;
        }
        boolean handled = false;
        // The bonus code handler sees -121 and -120 but never -119.
        if (message != -119)
        {
            handled = Engine.getInstance().getBonus().handleCodeKey(key, pressed);
        }
        if (!handled)
        {
            // Unhandled input falls to the hooks: -121 goes to handleSwipe, -119 to handleHold,
            // and -120 to handleTap.
            if (pressed)
            {
                handled = handleSwipe(key);
            } else
            if (message == -119)
            {
                handled = handleHold(key);
            } else
            {
                handled = handleTap(key);
            }
        }
        if (!handled)
        {
            // Keys 6 and 5 hide dataStream or dispatcher while pressed and show them again on
            // release. Example: -121 with key 6 hides dataStream, and a later -120 with key 6
            // shows it.
            if (key == 6)
            {
                dataStream.setVisible(!pressed);
                return true;
            }
            if (key == 5)
            {
                dispatcher.setVisible(!pressed);
                return true;
            }
        }
        return handled;
    }

    public GameLevel2(int i, int j)
    {
        resourceId = j;
        // A state of 0 makes hasFlag false for every bit until a subclass sets bits.
        state = 0;
        id = i;
        flags = 0;
        dispatcher = new ViewHolder();
        dataStream = new ViewHolder();
    }

    public final void attachGroup(SpriteGroup2 parent)
    {
        // Does nothing before show has created the group.
        if (group != null)
        {
            group.setParent(parent);
        }
    }

    public void start()
    {
        // show and load read data, so start must run before them.
        resource = ObjectCache.acquire(resourceId);
        data = resource.holder;
        if (action != null)
        {
            action.allocate();
        }
        onReset();
    }

    public boolean dispatch(Cell sender, int message, int arg)
    {
        boolean handled = false;
        // These five codes are always passed to the engine's input first, whatever the switch
        // below does with them. For -127 and -125 the sender must be a ToggleSlot, because of the
        // casts.
        if (message == -127 || message == -126 || message == -128 || message == -125 || message == -122)
        {
            Engine.getInstance().getInput().dispatch(this, sender, message, arg);
        }
        switch (message)
        {
        case -127:
            handled = handleAction((ToggleSlot)sender, arg);
            break;

        case -125:
            handled = handleEvent((ToggleSlot)sender, arg);
            break;

        case -121:
        case -120:
        case -119:
            handled = handleInput(message, arg);
            break;

        default:
            break;
        }
        return handled;
    }

    public void onStart()
    {
    }

    public final void update()
    {
        onRefresh();
    }

    public void show()
    {
        if (group == null)
        {
            // The group is created once and sized to the engine's root cell. The scene objects are
            // loaded only at that time.
            Cell root = Engine.getInstance();
            createGroup();
            group.target = this;
            group.setBounds(root.posX, root.posY, root.width, root.height);
            load();
        }
        if (sceneRef != null)
        {
            // The holders are rebound to entries 1 and 2 on every show.
            dispatcher.holder = ToggleSlot.from(data.get(1));
            dataStream.holder = ToggleSlot.from(data.get(2));
            sceneRef.setParent(group);
        }
    }

    public final boolean hasFlag(int i)
    {
        // Bit test: with state 5, hasFlag(4) is true and hasFlag(2) is false.
        if ((state & i) != 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void onRefresh()
    {
    }

    public boolean isUnlocked(int i)
    {
        return Engine.getInstance().getEvents().handleKey(i);
    }

    public boolean handleAction(ToggleSlot slot, int i)
    {
        return false;
    }

    public void load()
    {
        DataReader reader = data;
        // Entry 0 is the scene. Reading moves on at index 3 because show uses entries 1 and 2.
        sceneRef = SpriteGroup2.fromObject(reader.get(0));
        reader.nextIndex = 3;
        if (action != null)
        {
            action.load();
        }
        Engine.getInstance().getSceneManager().load();
    }

    public void notifyScene()
    {
        if (sceneRef != null)
        {
            // Lets the scene manager attach its scene under this level's scene.
            Engine.getInstance().getSceneManager().update(sceneRef);
        }
    }

    public final void createGroup()
    {
        group = new DelegatingView();
    }

    public final void clearGroup()
    {
        group = null;
    }

    public DataReader data;
    public int flags;
    public DelegatingView group;
    public ViewLoader action;
    public int id;
    public SpriteGroup2 sceneRef;
    public TileSlot resource;
    public int resourceId;
    public ViewHolder dataStream;
    public GameLevel2 parent;
    public ViewHolder dispatcher;
    public int state;
}
