/**
 * A square piece of four kind-3 cells: the first keeps its default offsets, and the others sit at
 * (x, y) offsets (0, 1), (-1, 0) and (-1, 1). Rotation always succeeds, and canPlace ignores k.
 */
public final class PieceSquare extends Piece
{
    public PieceSquare(Board owner)
    {
        this(owner, 4);
    }

    private PieceSquare(Board owner, int i)
    {
        super(owner, i);
        BoardCell cell = getBlocks();
        cell.setKind((byte)3);
        cell = cell.next;
        cell.setKind((byte)3);
        cell.localY = 1;
        cell.localX = 0;
        cell = cell.next;
        cell.setKind((byte)3);
        cell.localY = 0;
        cell.localX = -1;
        cell = cell.next;
        cell.setKind((byte)3);
        cell.localY = 1;
        cell.localX = -1;
    }

    public final boolean tryRotateTo(int i)
    {
        return true;
    }

    public final byte getKind()
    {
        return 3;
    }

    public final boolean canPlace(int i, int j, int k)
    {
        int l = posX + i;
        int i1 = posY + j;
        // With left 0 and right 10, the column must be from 1 to 8; cells (l, row - 1) and (l,
        // row) must both fail testBits(3, ...).
        return l > board.getLeft() + 0 && l <= board.getRight() - 1 - 1 && i1 <= board.getTop() - 1 && !board.testBits(3, l, i1 - 1) && !board.testBits(3, l, i1);
    }
}
