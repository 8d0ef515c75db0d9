/**
 * Keeps a NodeList2 of BoardCells. create and add push to the front, so head is the newest cell
 * and iteration follows next from newest to oldest. findById walks the chain and returns the first
 * cell whose slot equals n, or null if none matches. updateAll clears the sprite of each cell.
 */
public final class ItemList2
{
    public NodeList2 items;
    
    public ItemList2() {
        this.items = new NodeList2();
    }
    
    public final BoardCell head() {
        return this.items.head;
    }
    
    public final BoardCell findById(final int n) {
        BoardCell boardCell;
        for (boardCell = this.head(); boardCell != null && boardCell.slot != n; boardCell = boardCell.next) {}
        return boardCell;
    }
    
    public final void clear() {
        this.items.clear();
    }
    
    public final BoardCell create(final Board board, final Piece piece) {
        final BoardCell boardCell = new BoardCell(board, piece);
        this.add(boardCell);
        return boardCell;
    }
    
    public final void add(final BoardCell boardCell) {
        this.items.pushFront(boardCell);
    }
    
    public final void remove(final BoardCell boardCell) {
        this.items.unlink(boardCell);
    }
    
    public final void update(final BoardCell boardCell) {
        this.items.remove(boardCell);
    }
    
    public final void updateAll() {
        for (BoardCell boardCell = this.head(); boardCell != null; boardCell = boardCell.next) {
            boardCell.clearSprite();
        }
    }
}
