/*
 * Acts as the root input and view node: the constructor registers it in GameContext, and it keeps
 * one raw key code per slot, mapping codes through keyMap before sending events to the focused
 * Cell. A fresh press sends -120 then -119, updateTimer keeps sending -119 while the key stays
 * down, and a release sends -121. switchTo moves focus by walking the old and new nodes up to a
 * shared ancestor. It also drives pausing, a one-time closing notice, and a version string checked
 * against the MIDlet-Version property.
 */
import javax.microedition.midlet.MIDlet;

public class GameApp extends SpriteGroup2
{
    public static int getTimeMillis()
    {
        // The cast keeps only the low 32 bits, so the value wraps, and differences stay correct
        // only across short spans.
        return (int)System.currentTimeMillis();
    }

    // Auto-repeat for the held key: a fresh press starts with a delay, then repeats every 150 units
    public final void updateTimer(int i, int j)
    {
        int k = slotCount;
        int l = idleTicks;
        if(k != 0)
            if(l == 0x7fffffff)
            {
                // The sentinel set by a fresh press is swapped for -350, and j is not added on
                // that tick. The first repeat therefore fires once l passes 150, after more than
                // 500 accumulated units of j; later repeats restart from 0.
                l = -350;
            } else
            {
                l += j;
                if(l > 150)
                {
                    currentNode.dispatchEvent(currentNode, -119, resolveKey(k));
                    l = 0;
                }
            }
        idleTicks = l;
        graphics.onResize(i, j);
    }

    public final void handleKey(int i, boolean flag)
    {
        switch(i)
        {
        case 0: // '\0'
            return;

        // Keys 24 and 25 change the volume on release
        case 24: // '\030'
            if(!flag)
                VolumeManager.increaseVolume();
            return;

        case 25: // '\031'
            if(!flag)
                VolumeManager.decreaseVolume();
            return;

        default:
            {
                // The slot comes from the mapped key, so raw codes that map to the same key share
                // one slot.
                int key = resolveKey(i);
                short slot = keyMap[key];
                short held = slots[slot];
                Cell node = currentNode;
                if(flag)
                {
                    // A release counts only when the raw code stored in the slot is the one
                    // released; slotCount is cleared only when that code is the one being
                    // repeated.
                    if(held == i)
                    {
                        slots[slot] = 0;
                        if(slotCount == i)
                            slotCount = 0;
                        node.dispatchEvent(node, -121, key);
                        return;
                    }
                    if(enabled)
                    {
                        // A release of a code that does not hold the slot releases the stored code
                        // instead; an empty slot holds 0, so that call returns at case 0.
                        handleKey(held, true);
                        return;
                    }
                } else
                if(held != 0)
                {
                    // A press onto an occupied slot first releases the stored code. When enabled,
                    // the new press is then dropped. Otherwise the press is retried and now finds
                    // the slot empty. A held code mapping to the same key on a nonzero slot is
                    // left as it is.
                    if(slot == 0 || resolveKey(held) != key)
                    {
                        handleKey(held, true);
                        if(!enabled)
                        {
                            handleKey(i, false);
                            return;
                        }
                    }
                } else
                {
                    slots[slot] = (short)i;
                    slotCount = i;
                    // The sentinel tells updateTimer to start the initial repeat delay.
                    idleTicks = 0x7fffffff;
                    node.dispatchEvent(node, -120, key);
                    // The immediate repeat goes out only if the press event did not move focus to
                    // another node.
                    if(currentNode == node)
                        node.dispatchEvent(node, -119, key);
                }
                return;
            }
        }
    }

    public GameApp()
    {
        slots = new short[29];
        slotCount = 0;
        enabled = true;
        lastKey = 0;
        savedSlots = PathUtil.create();
        graphics = new ChildGroup();
        GameContext.instance().input = this;
        currentNode = this;
        short frame[] = RendererRegistry.getFrameSizes();
        setBounds(RectUtil.getFirst(frame), RectUtil.getSecond(frame), RectUtil.getThird(frame), RectUtil.getFourth(frame));
        GameContext.instance().view = this;
        KeyMapper.instance();
    }
    
    public static void shutdownGame()
    {
        tetrispop.instance.quit();
    }

    // Walks both nodes up to their common ancestor, unfocusing the old branch and focusing the new one
    public static void relink(Cell from, Cell to, int depth)
    {
        // depth is the target's depth minus the source's. Negative steps up the source and
        // unfocuses it, positive steps up the target, and zero steps both. Target nodes are
        // focused after the recursion returns, so ancestors are focused before their descendants.
        if(from == to)
            return;
        int nextDepth = depth;
        Cell entered = null;
        if(depth <= 0)
        {
            from.setFocused(false);
            from = from.parent;
            nextDepth = depth + 1;
            // When the source climbs onto the target, the target is an ancestor and the next call
            // returns at once, so it is refocused here.
            if(from == to)
                to.setFocused(true);
        }
        if(depth >= 0)
        {
            entered = to;
            to = to.parent;
            nextDepth--;
        }
        relink(from, to, nextDepth);
        if(entered != null)
            entered.setFocused(true);
    }

    public final void switchTo(Cell node)
    {
        Cell target = node.resolveActive();
        Cell previous = currentNode;
        // currentNode already points at the target while the focus callbacks run.
        currentNode = target;
        relink(previous, target, target.getDepth() - previous.getDepth());
    }

    public final void resume()
    {
        // Held keys are released with their -121 events before the path is copied into savedSlots.
        releaseAll();
        short path[] = savedSlots;
        PathUtil.copy(getPath(), path);
        onShow();
    }

    public final void pause()
    {
        onHide();
    }

    public final void resumeGame()
    {
        if(!paused)
        {
            // clearKeys drops held keys silently, with no release events, unlike releasePressed.
            clearKeys();
            setPaused(true);
        }
    }

    public final void pauseGame()
    {
        if(paused)
        {
            clearKeys();
            setPaused(false);
            HoverTracker.getInstance().refresh();
        }
    }

    public final void setPaused(boolean flag)
    {
        if(paused != flag)
        {
            paused = flag;
            if(flag)
                resume();
            else
                pause();
        }
    }
      
    public final void setKey(int i, int j)
    {
        // Held slots are cleared so no key stays down under its old mapping.
        clearKeys();
        keyMap[i] = (short)j;
    }

    public final void clearKeys()
    {
        ByteUtil.fillShorts(slots, 0, 29);
        slotCount = 0;
    }

    public final int resolveKey(int i)
    {
        // An entry of 0 means unmapped, so the code resolves to itself; codes must be below 29.
        if(keyMap[i] != 0)
            i = keyMap[i];
        return i;
    }

    public final void releaseKeys()
    {
        clearKeys();
        // Removes identity mappings only; codes mapped elsewhere keep their entries.
        for(int i = 0; i < 29; i++)
            if(keyMap[i] == i)
                keyMap[i] = 0;

    }

    public final void restoreKeys()
    {
        clearKeys();
        // Fills every unmapped entry with an identity mapping.
        for(int i = 0; i < 29; i++)
            if(keyMap[i] == 0)
                keyMap[i] = (short)i;

    }

    public final void releasePressed()
    {
        // Each slot goes through the release path; empty slots hold 0 and return at case 0.
        for(int i = 0; i < 29; i++)
            handleKey(slots[i], true);

    }

    public final void releaseAll()
    {
        releasePressed();
        Cell.syncView();
    }

    public void onInit()
    {
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public static GameApp getInstance()
    {
        return GameContext.instance().input;
    }

    public static ChildGroup getGraphics()
    {
        return getInstance().graphics;
    }

    public static ByteString readVersion()
    {
        ByteString version = new ByteString(buildVersionString());
        // If the built string differs from the MIDlet-Version property, -Error is appended to it.
        if(new ByteString(getAppProperty2(ByteStrings.stringToBytes("MIDlet-Version"))).contentEquals(version))
            return version;
        version.concat(ByteStrings.stringToBytes("-Error"));
        return version;
    }

    public static void exitGame()
    {
        notifyClosing();
        shutdownGame();
    }

    public static void notifyClosing()
    {
        GameApp app = getInstance();
        // quitting ensures rootPanel receives -110 at most once.
        if(!app.quitting)
        {
            Cell panel = app.rootPanel;
            if(panel != null)
                panel.dispatchEvent(panel, -110, -1);
            app.quitting = true;
        }
    }

    public static int getSeed()
    {
        return GameLoop.getThreshold();
    }

    public static ByteString createBuffer()
    {
        return new ByteString();
    }

    public static ByteString createEmpty()
    {
        return new ByteString();
    }

    public static byte getVersionMajor()
    {
        return 1;
    }

    public static byte getVersionMinor()
    {
        return 38;
    }

    public static short getVersionBuild()
    {
        return 66;
    }

    public static ByteString buildVersionString()
    {

        ByteString separator = new ByteString(ByteStrings.stringToBytes("."));
        ByteString version = new ByteString(getVersionMajor());
        version.concat(separator);
        version.concat(new ByteString(getVersionMinor()));
        version.concat(separator);
        version.concat(new ByteString(getVersionBuild()));
        return version;
    }

    public static ByteString getAppProperty2(ByteString name)
    {
        String key = ByteStrings.decodeString(name);
        // Falls back to "NULL" when the property is missing or no MIDlet is reachable, so this
        // never returns null.
        String value = "NULL";
        try
        {
            value = ((MIDlet)GameContext.instance().game).getAppProperty(key);
        }
        catch (NullPointerException e)
        {
            // no MIDlet available, keep the default
        }
        if(value == null)
            value = "NULL";
        return ByteStrings.stringToBytes(value);
    }

    public final Cell hitTest(short x, short y)
    {
        return super.findChildAt(x, y);
    }

    /**
     * Indexed by the slot number from keyMap, each entry holds the raw code held there, or 0.
     */
    public short slots[];
    /**
     * Holds the raw code of the most recent press that updateTimer repeats, or 0 when none.
     */
    public int slotCount;
    public ChainedScene rootPanel;
    public boolean enabled;
    /**
     * Elapsed repeat time, or 0x7fffffff right after a fresh press.
     */
    public int idleTicks;
    public byte lastKey;
    public Cell currentNode;
    public boolean paused;
    public short savedSlots[];
    public boolean quitting;
    public short keyMap[] = new short[29];
    public ChildGroup graphics;
}
