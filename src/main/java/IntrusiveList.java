/**
 * Doubly linked list in which each Piece holds its own links: linkedPiece points toward head and
 * otherPiece points away from it. addFirst pushes a piece in front of head. remove calls the
 * piece's release and then splices it out, mending the links of its neighbours.
 */
public final class IntrusiveList
{

    public final void addFirst(Piece piece)
    {
        // A new head has nothing before it.
        piece.linkedPiece = null;
        Piece first = head;
        if (first != null)
        {
            piece.otherPiece = first;
            first.linkedPiece = piece;
        } else
        {
            piece.otherPiece = null;
        }
        head = piece;
    }

    private void unlink(Piece piece)
    {
        if (piece != null)
        {
            Piece linked = piece.linkedPiece;
            Piece other = piece.otherPiece;
            if (other != null)
            {
                other.linkedPiece = linked;
            }
            if (linked != null)
            {
                linked.otherPiece = other;
            } else
            {
                // With no piece before it, the removed piece was head, so its successor becomes
                // head. The removed piece's own links are left as they were.
                head = other;
            }
        }
    }

    public final void remove(Piece piece)
    {
        if (piece != null)
        {
            piece.release();
            unlink(piece);
        }
    }

    public Piece head;
}
