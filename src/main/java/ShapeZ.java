/**
 * Piece kind 2 with four cells: the first keeps the offsets from the base constructor, and the
 * others sit at (0, 1), (0, -1) and (-1, 1) as localX, localY. canPlace tests the position shifted
 * by i and j under rotation k against the board edges and chosen occupied cells or bits, one case
 * per rotation. Any other k passes.
 */
public final class ShapeZ extends Piece {

    public final byte getKind() {
        return 2;
    }

    public ShapeZ(Board target) {
        this(target, 4);
    }

    private ShapeZ(Board target, int i) {
        super(target, i);
        BoardCell cell = getBlocks();
        cell.setKind((byte) 2);
        BoardCell cell1 = cell.next;
        cell1.setKind((byte) 2);
        cell1.localY = 1;
        cell1.localX = 0;
        BoardCell cell2 = cell1.next;
        cell2.setKind((byte) 2);
        cell2.localY = -1;
        cell2.localX = 0;
        BoardCell cell3 = cell2.next;
        cell3.setKind((byte) 2);
        cell3.localY = 1;
        cell3.localX = -1;
    }

    public final boolean canPlace(int i, int j, int k) {
        Board grid = board;
        int cx = posX + i;
        int cy = posY + j;
        switch (k) {
            case 0:
                // Rotation 0 needs cx strictly inside left + 1 and right - 1; with left 0 and
                // right 10 that allows columns 2 to 8.
                return (cx > grid.getLeft() + 1 && cx < grid.getRight() - 1 && cy <= grid.getTop() - 1 && !grid.isOccupied(cx + 1, cy - 1) && !grid.testBits(7, cx - 1, cy));

            case 1:
                // Rotation 1 allows one column further left than rotation 0 but requires cy below
                // top - 1.
                return (cx > grid.getLeft() + 0 && cx < grid.getRight() - 1 && cy < grid.getTop() - 1 && !grid.isOccupied(cx, cy - 1) && !grid.isOccupied(cx, cy) && !grid.testBits(3, cx, cy + 1));

            case 2:
                return (cx > grid.getLeft() + 1 && cx < grid.getRight() - 1 && cy < grid.getTop() - 1 && !grid.testBits(7, cx - 1, cy) && !grid.isOccupied(cx - 1, cy + 1));

            case 3:
                // Only rotation 3 also accepts cx equal to right - 1.
                return (cx > grid.getLeft() + 1 && cx <= grid.getRight() - 1 && cy < grid.getTop() - 1 && !grid.testBits(3, cx - 1, cy - 1) && !grid.isOccupied(cx, cy) && !grid.isOccupied(cx, cy + 1));

            default:
                return true;
        }
    }
}
