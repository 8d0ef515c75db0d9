/**
 * Builds the J piece from four kind-4 cells: the first keeps its default offsets, and the others
 * sit at (x, y) offsets (-1, 0), (0, -1) and (-1, 1). canPlace moves the piece by (i, j) and, for
 * rotation k, checks the column against the board's left and right edges and the row against its
 * top. It also checks specific neighbouring cells with testBits(3, ...) or isOccupied. Rotation
 * values other than 0 to 3 always pass.
 */
public final class PieceJ extends Piece
{
    public PieceJ(Board owner)
    {
        this(owner, 4);
    }

    private PieceJ(Board owner, int i)
    {
        super(owner, i);
        BoardCell cell = getBlocks();
        cell.setKind((byte)4);
        cell = cell.next;
        cell.setKind((byte)4);
        cell.localY = 0;
        cell.localX = -1;
        cell = cell.next;
        cell.setKind((byte)4);
        cell.localY = -1;
        cell.localX = 0;
        cell = cell.next;
        cell.setKind((byte)4);
        cell.localY = 1;
        cell.localX = -1;
    }

    public final byte getKind()
    {
        return 4;
    }

    public final boolean canPlace(int i, int j, int k)
    {
        Board grid = board;
        int l = posX + i;
        int i1 = posY + j;
        switch(k)
        {
        default:
            return true;

        case 0: // '\0'
            // With left 0 and right 10, rotation 0 needs a column from 2 to 8 and a row below the
            // top. Cells (l, row - 1) and (l - 1, row) must also fail testBits(3, ...).
            if(l > grid.getLeft() + 1 && l <= grid.getRight() - 1 - 1 && i1 < grid.getTop() && !grid.testBits(3, l, i1 - 1) && !grid.testBits(3, l - 1, i1))
                return true;
            break;

        case 1: // '\001'
            // Rotation 1 allows one column further left, and rotations 1 to 3 need the row at
            // least two below the top.
            if(l > grid.getLeft() + 0 && l <= grid.getRight() - 1 - 1 && i1 < grid.getTop() - 1 && !grid.isOccupied(l, i1 - 1) && !grid.testBits(3, l, i1) && !grid.isOccupied(l + 1, i1 + 1))
                return true;
            break;

        case 2: // '\002'
            if(l > grid.getLeft() + 1 && l <= grid.getRight() - 1 - 1 && i1 < grid.getTop() - 1 && !grid.testBits(3, l, i1) && !grid.testBits(3, l - 1, i1 + 1))
                return true;
            break;

        case 3: // '\003'
            if(l > grid.getLeft() + 1 && l <= grid.getRight() - 1 && i1 < grid.getTop() - 1 && !grid.isOccupied(l - 1, i1 - 1) && !grid.testBits(3, l - 1, i1) && !grid.isOccupied(l, i1 + 1))
                return true;
            break;
        }
        return false;
    }
}
