/**
 * Keeps the scene stack as a chain linked downward through GameLevel2.parent: head is the bottom
 * scene, tail the top one, and size the count. add pushes onto tail and removeLast pops it.
 */
public final class ActionStack
{

    public final void add(GameLevel2 level)
    {
        if(head == null)
        {
            head = level;
            tail = level;
        } else
        {
            level.parent = tail;
            tail = level;
        }
        size++;
    }

    public final void removeLast()
    {
        GameLevel2 last = tail;
        if(last != null)
        {
            // A single scene is both head and tail, so both ends are cleared.
            if(last == head)
            {
                tail = null;
                head = null;
            } else
            {
                tail = last.parent;
                // Cutting the popped scene's link keeps it from reaching scenes still on the
                // stack.
                last.parent = null;
            }
            size--;
        }
    }

    // The scene on top: the one shown; the ones below are reached back through GameLevel2.parent
    public final GameLevel2 currentEntity()
    {
        return tail;
    }

    public int size;
    public GameLevel2 tail;
    public GameLevel2 head;
}
