/**
 * Creates pieces and keeps them in an intrusive list. createLayer maps a type code to a Piece
 * subclass, prepares its kick table and cell flags, and puts it at the front of the list.
 * updateAll walks each piece through otherPiece and each of its cells through next, setting the
 * sprite from the cell's sprite kind and ShapeMenu. renderAll calls updateAll on each piece's
 * block list.
 */
public final class LayerManager2
{
    public IntrusiveList list;
    
    public LayerManager2() {
        this.list = new IntrusiveList();
    }
    
    /**
     * b must be 0 to 6 or -2. Any other code leaves piece null, and the calls that follow then
     * throw a NullPointerException.
     */
    public final Piece createLayer(final byte b, final Board board) {
        Piece piece = null;
        switch (b) {
            case 0: {
                piece = new WallBlock(board);
                break;
            }
            case 1: {
                piece = new PlacementRuleOne(board);
                break;
            }
            case 2: {
                piece = new ShapeZ(board);
                break;
            }
            case 3: {
                piece = new PieceSquare(board);
                break;
            }
            case 4: {
                piece = new PieceJ(board);
                break;
            }
            case 5: {
                piece = new DirectionCheck(board);
                break;
            }
            case 6: {
                piece = new PlacementRuleSix(board);
                break;
            }
            case -2: {
                piece = new Block(board);
                break;
            }
        }
        // The kick table and cell flags are set before register, so the piece is fully prepared
        // before it can be reached through first().
        piece.selectKickTable();
        piece.updateCellFlags();
        this.register(piece);
        return piece;
    }
    
    public final void updateAll() {
        for (Piece piece = this.first(); piece != null; piece = piece.otherPiece) {
            for (BoardCell next = piece.getBlocks(); next != null; next = next.next) {
                final byte spriteKind = next.getSpriteKind();
                next.setSprite(spriteKind, ShapeMenu.shapeFor(spriteKind));
            }
        }
    }
    
    private void register(final Piece piece) {
        this.list.addFirst(piece);
    }
    
    public final void unregister(final Piece piece) {
        this.list.remove(piece);
    }
    
    public final void renderAll() {
        for (Piece piece = this.first(); piece != null; piece = piece.otherPiece) {
            piece.blocks.updateAll();
        }
    }
    
    public final Piece first() {
        return this.list.head;
    }
}
