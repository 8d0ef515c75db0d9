/**
 * One block of a piece on the board. It tracks its grid position (col, row), its offset within the
 * piece and a ShapeMenu sprite placed at 13 pixels per cell, with row 20 at the top of the view.
 * Cells are linked through prev/next into their owner's block list. canMove checks a one-step move
 * against board edges and occupancy. refresh retires a cell by restyling it and handing it to
 * Board.releasePiece.
 */
public final class BoardCell {
  public BoardCell prev;
  public BoardCell next;
  public int row;
  public int col;
  public int localX;
  public int localY;
  public int slot;
  public byte kind;
  public Piece owner;
  public Board board;
  public ShapeMenu sprite;

  public final void clearSprite() {
    if (sprite != null) {
      sprite.clearAll();
    }

    return;
  }

  public final SpriteGroup2 getView() {
    return sprite.parent;
  }

  private void placeSprite() {
    // Each cell is 13 pixels plus a 6-pixel offset; col 2, row 25 gives (32, 71).
    sprite.setPosition((short) (col * 13 + 6), (short) ((row - 20) * 13 + 6));
    return;
  }

  private void setBlank() {
    kind = 17;
    setSprite((byte) 36, ShapeMenu.shapeFor((byte) 36));
    return;
  }

  /**
   * Rejects a horizontal step onto the column getRight or getLeft returns, a vertical step onto
   * the row getTop returns (row 19 when moving by -1), and a step onto an occupied cell; targets
   * at row 40 or beyond skip the occupancy check.
   */
  public final boolean canMove(int x, int y) {
    int boundCol = board.getTop();
    int targetCol = col + x;
    int targetRow = row + y;
    if (y == -1) {
      boundCol = 19;
    }

    int validCol = (targetCol != board.getRight() && targetCol != board.getLeft()) ? 1 : 0;
    int validRow = (targetRow != boundCol) ? 1 : 0;
    boolean allowed;
    if ((x == 0 || validCol != 0) && (y == 0 || validRow != 0) && (targetRow >= 40 || !board.isOccupied(targetCol, targetRow))) {
      allowed = true;
    } else {
      allowed = false;
    }

    return allowed;
  }

  public final void shift(int x, int y) {
    col += x;
    row += y;
    placeSprite();
  }

  public BoardCell(Board board, Piece piece) {
    owner = piece;
    this.board = board;
    kind = -1;
    sprite = new ShapeMenu();
  }

  public final void setKind(byte kind) {
    this.kind = kind;
    // Kinds 12 and 7 keep the current sprite; every other kind is turned into a sprite index by
    // mapKind.
    if (kind != 12 && kind != 7) {
      byte shape = mapKind(kind);
      setSprite(shape, ShapeMenu.shapeFor(shape));
    }
  }

  public final void setSprite(byte index, SpriteFrames shape) {
    sprite.select(index, shape);
  }

  public final byte getSpriteKind() {
    return sprite.index;
  }

  public final void placeAt(int col, int row) {
    this.col = col;
    this.row = row;
    placeSprite();
  }

  /**
   * Always decrements the owner's size and updates its cell flags. Only an active cell is restyled
   * (kind 17 blanks it) and moved to the board's released list. flush lets the board shed the
   * piece's blocks in the landing state.
   */
  public final void refresh(byte kind, boolean flush) {
    Piece piece = owner;
    Board board = this.board;
    piece.decrementSize();
    if (isActive()) {
      if (kind == 17) {
        setBlank();
      } else {
        setKind(kind);
      }

      board.releasePiece(this);
    }

    piece.updateCellFlags();
    if (flush) {
      board.flushPiece(piece);
    }
  }

  public final boolean isActive() {
    // A refresh with 12 or 17 leaves the cell inactive, so later refreshes do not release it
    // again.
    if (kind == -1 || kind == 12 || kind == 17)
      return false;
    return true;
  }

  /**
   * Rotates the offset by the owner's rotation 0..3, and gives 0 for any other rotation; with
   * localX 1 and localY 2, rotations 0..3 give 2, -1, -2, 1.
   */
  public final int rotatedX() {
    switch (owner.rotation) {
      case 0:
        return localY;
      case 1:
        return -localX;
      case 2:
        return -localY;
      case 3:
        return localX;
    }

    return 0;
  }

  public final int rotatedY() {
    switch (owner.rotation) {
      case 0:
        return localX;
      case 1:
        return localY;
      case 2:
        return -localX;
      case 3:
        return -localY;
    }

    return 0;
  }

  /**
   * Kinds 0..6 keep their value, 8..11 and 13..17 map to the listed sprite indices, and 7, 12 and
   * any other value give -1.
   */
  public static byte mapKind(byte kind) {
    byte mapped = -1;
    switch (kind) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        mapped = kind;
        break;
      case 8:
        mapped = 21;
        break;
      case 9:
        mapped = 22;
        break;
      case 10:
        mapped = 24;
        break;
      case 11:
        mapped = 25;
        break;
      case 12:
        break;
      case 13:
        mapped = 33;
        break;
      case 14:
        mapped = 29;
        break;
      case 15:
        mapped = 31;
        break;
      case 16:
        mapped = 32;
        break;
      case 17:
        mapped = 36;
        break;
    }

    return mapped;
  }

  /**
   * Leaves board, owner and sprite null, so those must be set before the cell is positioned or
   * refreshed.
   */
  public BoardCell() {
  }
}
