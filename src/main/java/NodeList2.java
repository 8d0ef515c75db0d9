/**
 * An intrusive doubly linked list of BoardCell nodes joined through their prev and next fields,
 * with head as the first node.
 */
public final class NodeList2
{

    public final void pushFront(BoardCell n)
    {
        n.prev = null;
        if(head != null)
        {
            n.next = head;
            head.prev = n;
        } else
        {
            n.next = null;
        }
        head = n;
    }

    public final void unlink(BoardCell n)
    {
        // The node must belong to this list, since one with no prev is taken to be the head; its
        // own links are left as they were.
        if(n != null)
        {
            BoardCell p = n.prev;
            BoardCell s = n.next;
            if(s != null)
                s.prev = p;
            if(p != null)
                p.next = s;
            else
                head = s;
        }
    }

    public final void remove(BoardCell n)
    {
        if(n != null)
        {
            n.clearSprite();
            unlink(n);
        }
    }

    public final void clear()
    {
        // Each remove makes the next node head, so the loop empties the list.
        while(head != null)
            remove(head);
    }

    public BoardCell head;
}
