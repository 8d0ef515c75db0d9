/**
 * Piece of kind 6 with four cells: the first keeps its superclass offsets, and the others sit at
 * (-1,0), (0,1) and (-1,-1); canPlace tests edges, the top and neighbouring cells for each
 * rotation.
 */
public final class PlacementRuleSix extends Piece {
    // debug switch: the timed mode (ModePlayer) stops adding garbage rows while it is set
    public static boolean debugFlag;

    public final boolean canPlace(int col, int row, int rotation) {
        Board board = this.board;
        int x = posX + col;
        int y = posY + row;
        // The limits differ by rotation; with getRight() at 10, rotation 3 rejects only x of 10 or
        // more, while rotations 0 to 2 already reject x of 9. Rotation 0 alone rejects y equal to
        // getTop(), and the others reject getTop() - 1.
        switch(rotation){
            //Rot boden
            case 0 : return !(x <= board.getLeft() + 1 ||
                              x >= board.getRight() - 1 ||
                              y >= board.getTop() ||
                              board.testBits(3, x - 1, y - 1) ||
                              board.testBits(3, x, y));
            //Rot rechts
            case 1 : return !(x <= board.getLeft() + 0 ||
                              x >= board.getRight() - 1 ||
                              y >= board.getTop() - 1 ||
                              board.isOccupied(x + 1, y - 1) ||
                              board.testBits(3, x, y) ||
                              board.isOccupied(x, y + 1));
            //Rot oben
            case 2 : return !(x <= board.getLeft() + 1 ||
                              x >= board.getRight() - 1 ||
                              y >= board.getTop() - 1 ||
                              board.testBits(3, x - 1, y) ||
                              board.testBits(3, x, y + 1));
            //Rot links
            case 3 : return !(x <= board.getLeft() + 1 ||
                              x >= board.getRight() ||
                              y >= board.getTop() - 1 ||
                              board.isOccupied(x, y - 1) ||
                              board.testBits(3, x - 1, y) ||
                              board.isOccupied(x - 1, y + 1));
            // Any rotation outside 0 to 3, including the 4 the constructor passes, is always
            // placeable.
            default: return true;
        }
    }

    public final byte getKind(){return 6;}

    private PlacementRuleSix(Board board, int rotation){
        super(board, rotation);
        BoardCell cell = getBlocks();
        cell.setKind((byte) 6);
        cell = cell.next;
        cell.setKind((byte) 6);
        cell.localY = 0;
        cell.localX = -1;
        cell = cell.next;
        cell.setKind((byte) 6);
        cell.localY = 1;
        cell.localX = 0;
        cell = cell.next;
        cell.setKind((byte) 6);
        cell.localY = -1;
        cell.localX = -1;
    }

    public PlacementRuleSix(Board board) {
        // Rotation 4 is a value that canPlace does not restrict.
        this(board, 4);
    }
}
