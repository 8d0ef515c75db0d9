import java.util.Vector;

// The stack of opened scenes: the top one is shown, the ones below it are reached by going back.
public final class ActionStack
{
    public Vector entries = new Vector();

    public final void push(GameLevel2 level)
    {
        entries.addElement(level);
    }

    public final GameLevel2 currentEntity()
    {
        if(entries.isEmpty())
            return null;
        return (GameLevel2)entries.lastElement();
    }

    // Removes the top scene and returns the one below it
    public final GameLevel2 pop()
    {
        if(!entries.isEmpty())
            entries.removeElementAt(entries.size() - 1);
        return currentEntity();
    }

    public final int size()
    {
        return entries.size();
    }

    public final void clear()
    {
        entries.removeAllElements();
    }
}
