/**
 * A four-cell piece whose three extra cells sit at local y 1, 2 and -1 in local x 0, with all
 * cells of kind 0. canPlace tests the shifted position for a rotation against board bounds and
 * occupancy. Rotations 0 and 2 use one testBits call on a row, rotations 1 and 3 check four cells
 * of one column, and any other rotation passes.
 */
public final class WallBlock extends Piece
{
    public WallBlock(Board target)
    {
        // The public constructor always asks the base for 4 cells.
        this(target, 4);
    }

    private WallBlock(Board target, int cellCount)
    {
        super(target, cellCount);
        BoardCell root = getBlocks();
        root.setKind((byte)0);
        BoardCell second = root.next;
        second.setKind((byte)0);
        second.localY = 1;
        second.localX = 0;
        BoardCell third = second.next;
        third.setKind((byte)0);
        third.localY = 2;
        third.localX = 0;
        BoardCell fourth = third.next;
        fourth.setKind((byte)0);
        fourth.localY = -1;
        fourth.localX = 0;
    }

    public final byte getKind()
    {
        return 0;
    }

    public final boolean canPlace(int offsetX, int offsetY, int rotation)
    {
        Board target = this.board;
        int nextX = this.posX + offsetX;
        int nextY = this.posY + offsetY;
        boolean result;

        switch (rotation)
        {
            case 0:
                // nextX must lie above left + 1 and below right - 2, and the mask 15 test starts
                // one column left of nextX. Example: with left 0 and right 10, x may be 2 to 7.
                if ((nextX > (target.getLeft() + 1)) && (nextX < (target.getRight() - 2)) && (nextY < target.getTop()) && (!target.testBits(15, nextX - 1, nextY)))
                    result = true;
                else
                    result = false;

                break;

            case 1:
                // Checks rows nextY - 1 to nextY + 2 and requires nextY below top - 2.
                if ((nextX > (target.getLeft() + 0)) && (nextX < target.getRight()) && (nextY < (target.getTop() - 2)) && (!target.isOccupied(nextX, nextY - 1)) && (!target.isOccupied(nextX, nextY)) && (!target.isOccupied(nextX, nextY + 1)) && (!target.isOccupied(nextX, nextY + 2)))
                    result = true;
                else
                    result = false;

                break;

            case 2:
                // Like rotation 0 but shifted: the test starts two columns left, and x must exceed
                // left + 2 and stay below right - 1.
                if ((nextX > (target.getLeft() + 2)) && (nextX < (target.getRight() - 1)) && (nextY < target.getTop()) && (!target.testBits(15, nextX - 2, nextY)))
                    result = true;
                else
                    result = false;

                break;

            case 3:
                // Checks rows nextY - 2 to nextY + 1 and requires nextY below top - 1.
                if ((nextX > (target.getLeft() + 0)) && (nextX < target.getRight()) && (nextY < (target.getTop() - 1)) && (!target.isOccupied(nextX, nextY - 2)) && (!target.isOccupied(nextX, nextY - 1)) && (!target.isOccupied(nextX, nextY)) && (!target.isOccupied(nextX, nextY + 1)))
                    result = true;
                else
                    result = false;

                break;

            default:
                result = true;
                break;
        }

        return result;
    }
}
