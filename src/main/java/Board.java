/**
 * Keeps a 40-row by 10-column playfield as one SlotSet per row, and splits the pieces whose cells
 * sit in it between two LayerManager2 lists: kind -2 pieces go in lockedPieces and all others in
 * fallingPieces. After a placement, finishPlacement recomputes topRow; when the game reports
 * landing, it builds clearMask, a bit set where bit (row - 16) marks a full row, and stores the
 * count in game.linesCleared. clearRows later collapses each flagged row through clearFullRowsUpTo
 * in mode 3, which moves the pieces above that row down. findPath runs a uniform-cost search over
 * occupied cells of rows 20 to 39 and returns the reached node, whose parent chain gives the
 * route. The nodes grid is scratch state that every findPath call overwrites.
 */
public final class Board {
  public TetrisPlayer game;
  public LayerManager2 lockedPieces;
  public LayerManager2 fallingPieces;
  public ItemList2 cells;
  /**
   * Search nodes per cell, rebuilt by each findPath call; empty or filtered-out cells hold null.
   */
  public PathNode[][] nodes = null;
  public SlotSet[] columns = null;
  /**
   * Smallest row index that may hold cells; row scans run from here to 39, and 40 means rows
   * 20..39 are empty.
   */
  public int topRow = 40;
  /**
   * Bit (row - 16) is set for each full row, so rows above 16 cannot be represented; forced to
   * zero outside base mode.
   */
  public int clearMask;

  public final void clearAll() {
    lockedPieces.renderAll();
    fallingPieces.renderAll();
    cells.updateAll();
    return;
  }

  public Board(TetrisPlayer game) {
    this.game = game;
    lockedPieces = new LayerManager2();
    fallingPieces = new LayerManager2();
    cells = new ItemList2();
    // Covers all 40 rows even though findPath only fills rows 20 to 39, so the lookups by row or
    // column in findPath stay in range.
    nodes = new PathNode[40][10];
    columns = new SlotSet[40];
    for (int row = 0; row < 40; row++) {
      columns[row] = new SlotSet();
      for (int col = 0; col < 10; col++) {
        nodes[row][col] = null;
      }
    }
  }

  public final boolean hasPieceInRow(int row) {
    for (int col = 0; col < 10; col++) {
      BoardCell cell = columns[row].getSlot(col);
      // Cells owned by kind -2 pieces do not count; only a cell of another kind makes the row
      // report a piece.
      if (cell != null && cell.owner.getKind() != -2) {
        return true;
      }
    }

    return false;
  }

  public final boolean isOccupied(int col, int row) {
    return columns[row].isMarked(col);
  }

  public final boolean testBits(int top, int slotIdx, int row) {
    // top is shifted left by slotIdx before testing, so testBits(1, 3, r) asks row r's flags for
    // the value 8.
    return columns[row].hasFlag((top << slotIdx));
  }

  public final Piece copyPiece(Piece source) {
    // Created through spawn so the copy lands in the list matching the source's kind before taking
    // over its state.
    Piece copy = spawn(source.getKind());
    copy.copyFrom(source);
    return copy;
  }

  public final void flushPiece(Piece piece) {
    // Blocks are shed only in the landing state; otherwise the call does nothing.
    if (game.IsLanding()) {
      piece.shedBlocks();
    }
    return;
  }

  /**
   * Scans topRow..39 and sets bit (row - 16) for each full row; e.g. full rows 38 and 39 give
   * 1<<22 | 1<<23 = 0xC00000. A full row above 16 has no bit and is dropped.
   */
  public final int buildMask() {
    int mask = 0;
    int row = topRow;
    while (row < 40) {
      if (columns[row].isFull()) {
        int slotRow = row - 16;
        if (slotRow >= 0) {
          mask |= (1 << slotRow);
        }
      }

      row++;
    }

    return mask;
  }

  public final void updateMask() {
    if (game.BaseMode()) {
      clearMask = buildMask();
    } else {
      clearMask = 0;
    }
    return;
  }

  /**
   * Counts set bits for rows from (inclusive) to to (exclusive) by subtracting 16 from each row;
   * from 16 to 40 covers bits 0..23.
   */
  private static int countBetween(int mask, int from, int to) {
    int start = from - 16;
    int stop = to - 16;
    int count = 0;
    for (int idx = start; idx < stop; idx++) {
      if ((mask & (1 << idx)) != 0) {
        count++;
      }
    }

    return count;
  }

  /**
   * Rows above 16 have no bit and always report false; row 39 maps to bit 23.
   */
  public static boolean checkBit(int mask, int idx) {
    if (idx < 16) {
      return false;
    }

    if ((mask & (1 << (idx - 16))) != 0) {
      return true;
    }
    return false;
  }

  /**
   * True only for a node that findPath reached from another node; the start node never has a
   * parent.
   */
  public static boolean hasParent(PathNode start) {
    if (start == null || start.parent == null) {
      return false;
    }
    return true;
  }

  /**
   * Both endpoints must be occupied. A negative toCol means any cell in row toRow, and a negative
   * toRow means any cell in column toCol. With a kind other than -1, the endpoints and every cell
   * on the route must have that sprite kind, otherwise the method returns null. If the start lies
   * above row 20, no node gets cost 0, so nothing is linked and the result is null.
   */
  public final PathNode findPath(int fromCol, int fromRow, int toCol, int toRow, byte kind) {
    if (isOccupied(fromCol, fromRow) && (toCol < 0 || toRow < 0 || isOccupied(toCol, toRow))) {
      boolean useKind = kind != -1;
      if (useKind && (kind != getRow(fromRow).getSlot(fromCol).getSpriteKind() || toCol >= 0 && toRow >= 0 && kind != getRow(toRow).getSlot(toCol).getSpriteKind())) {
        return null;
      } else {
        int openCount = 0;
        // 200 slots hold every cell of rows 20..39 (20 × 10).
        PathNode[] open = new PathNode[200];
        for (int row = 20; row < 40; row++) {
          for (int col = 0; col < 10; col++) {
            PathNode node = null;
            if (isOccupied(col, row)) {
              BoardCell cell = getRow(row).getSlot(col);
              if (!useKind || (useKind && kind == cell.getSpriteKind())) {
                node = new PathNode(col, row);
                if (col == fromCol && row == fromRow) {
                  // Only the start gets cost 0; the others keep PathNode's initial 401, which is
                  // above any route length in the 200-cell area and so marks a cell as unreached.
                  node.cost = 0;
                }

                open[openCount] = node;
                openCount++;
              }
            }

            // Overwrites the previous search's node, leaving null for cells that are empty or
            // filtered out.
            nodes[row][col] = null;
            nodes[row][col] = node;
          }
        }

        // Repeatedly take the cheapest open node and relax its four neighbours.
        int remaining = openCount;
        // remaining stays at the initial count because extractCheapest nulls out the slots it
        // takes instead of compacting the array; openCount only counts the extractions still to
        // do.
        while (openCount > 0) {
          PathNode node = extractCheapest(open, remaining);
          openCount--;
          int row = node.y;
          int col = node.x;
          for (int dir = 0; dir < 4; dir++) {
            int nextRow = row;
            int nextCol = col;
            // Directions 0..3 are left, right, up and down; a step that would leave columns 0..9
            // or rows 20..39 keeps the position unchanged and is skipped by the check below.
            switch (dir) {
              case 0:
                if (col - 1 >= 0) {
                  nextCol = (col - 1);
                } else {
                  nextCol = col;
                }
                break;
              case 1:
                if (col + 1 < 10) {
                  nextCol = (col + 1);
                } else {
                  nextCol = col;
                }
                break;
              case 2:
                if (row - 1 >= 20) {
                  nextRow = (row - 1);
                } else {
                  nextRow = row;
                }
                break;
              case 3:
                if (row + 1 < 40) {
                  nextRow = (row + 1);
                } else {
                  nextRow = row;
                }
                break;
            }

            if ((nextCol != col || nextRow != row) && isOccupied(nextCol, nextRow)) {
              byte neighborKind = getRow(nextRow).getSlot(nextCol).getSpriteKind();
              if (!useKind || (useKind && kind == neighborKind)) {
                // Non-null because every occupied cell in rows 20..39 that passes the same kind
                // filter got a node in the setup loop.
                PathNode neighbor = nodes[nextRow][nextCol];
                int totalCost = node.cost + 1;
                // Each step costs 1, so cost ends as the number of moves from the start; a cell
                // three steps away ends with cost 3 and a parent with cost 2.
                if (totalCost < neighbor.cost) {
                  neighbor.cost = totalCost;
                  neighbor.parent = node;
                }
              }
            }
          }
        }

        boolean found = false;
        PathNode last = null;
        // Takes the first reached node in scan order, left to right along row toRow or top to
        // bottom along column toCol, not the nearest one.
        if (toCol < 0) {
          int col = 0;
          while (col < 10 && !found) {
            last = nodes[toRow][col];
            if (last != null && last.parent != null) {
              found = true;
            } else {
              found = false;
            }

            col++;
          }
        } else if (toRow < 0) {
          int row = 0;
          while (row < 40 && !found) {
            last = nodes[row][toCol];
            if (last != null && last.parent != null) {
              found = true;
            } else {
              found = false;
            }

            row++;
          }
        } else {
          last = nodes[toRow][toCol];
          if (last != null && last.parent != null) {
            found = true;
          } else {
            found = false;
          }
        }

        // The scans leave last on the final node checked even when it was not reached, so it is
        // cleared here.
        if (!found) {
          last = null;
        }

        return last;
      }
    }

    return null;
  }

  public final SlotSet getRow(int row) {
    return columns[row];
  }

  /**
   * Returns the longest run of adjacent set bits, which means adjacent full rows. It stops once a
   * run has ended and the bits counted so far equal game.linesCleared. Example: bits 23, 22 and 20
   * with linesCleared 3 give runs of 2 and 1, and the method returns 2 at bit 19.
   */
  public final int longestRun() {
    int target = game.linesCleared;
    int mask = clearMask;
    int current = 0;
    int best = 0;
    int total = 0;
    int bit = 0;
    // Walk 20 bits of the mask from bit 23 downward, tracking the longest run of set bits.
    do {
      // 8388608 is 1 << 23; shifting the mask left each pass brings the next lower bit to this
      // position.
      if ((mask & 8388608) != 0) {
        current++;
        total++;
      } else if (current > 0) {
        if (best < current) {
          best = current;
        }

        current = 0;
        if (total == target) {
          return best;
        }
      }

      mask <<= 1;
    } while (++bit != 20);
    // A run still open after the last of the 20 bits is counted here.
    if (best < current) {
      best = current;
    }
    return best;
  }

  /**
   * Marks every full row from topRow down, then asks the game for its lock effects once for the
   * whole pass.
   */
  public final void flagFullRows() {
    int row = topRow;
    while (row < 40) {
      if (columns[row].isFull()) {
        markRow(row);
      }
      row++;
    }

    game.ShowLockEffects();
  }

  /**
   * Flagged rows are visited from topRow downward, each collapsed through collapseRow; afterwards
   * linesCleared is reset and the game is marked dirty.
   */
  public final void clearRows() {
    int row = topRow;
    while (row < 40) {
      if (checkBit(clearMask, row)) {
        collapseRow(row);
      }
      row++;
    }

    game.linesCleared = 0;
    game.setDirty(true);
  }

  private void shiftTopUp() {
    topRow--;
  }

  /**
   * Searches only rows 20..39, returning the first with a main entry, or 40 when none has one.
   */
  private int firstNonEmptyRow() {
    for (int r = 20; r < 40; r++) {
      if (columns[r].hasMain()) {
        return r;
      }
    }

    return 40;
  }

  /**
   * Only cells of ungrounded pieces can raise topRow; a grounded piece's cell is stored without
   * touching it.
   */
  public final void addPieceAt(int row, int col, BoardCell cell) {
    columns[row].setSlot(col, cell);
    if (!cell.owner.isGrounded()) {
      updateTop(row);
    }

    return;
  }

  private void setCellKind(int row, int col, byte kind) {
    columns[row].removeSlot(col, kind);
    return;
  }

  /**
   * topRow is decremented first so the mode 0 pass also scans the row above the old top.
   */
  public final void moveDown() {
    shiftTopUp();
    clearFromRow(0);
  }

  /**
   * Returns true without changes when row 0 has a main entry. Otherwise each row from topRow - 1
   * to 38 copies the row below it, shifting content up one row and leaving row 39 as it was.
   */
  public final boolean advance() {
    if (columns[0].hasMain()) {
      return true;
    }

    int row = topRow - 1;
    while (row < 39) {
      columns[row].copyFrom(columns[(row + 1)]);
      row++;
    }

    return false;
  }

  public final int getLeft() {
    return game.GetExtraMode();
  }

  public final int getRight() {
    return game.ColumnCount();
  }

  public final int getTop() {
    return game.RowCount();
  }

  public final int getBottom() {
    return game.WindowSize();
  }

  /**
   * Empties the released-cell list, then releases every piece in either list that has no blocks
   * left.
   */
  public final void commitFrame() {
    cells.clear();
    purgeDetached(lockedPieces);
    purgeDetached(fallingPieces);
  }

  private void purgeDetached(LayerManager2 list) {
    Piece piece = list.first();
    while (piece != null) {
      // next is taken before any release, so the walk does not depend on the released piece's
      // link.
      Piece next = piece.otherPiece;
      if (piece.getBlocks() == null) {
        game.ReleasePiece(piece);
      }

      piece = next;
    }
  }

  /**
   * The cell stays in cells until commitFrame empties that list.
   */
  public final void releasePiece(BoardCell cell) {
    cell.owner.blocks.remove(cell);
    cells.add(cell);
  }

  /**
   * Moves each block's slot between row SlotSets after tryMove has accepted the move. For any
   * vertical move the destination is the row above the block, startRow - 1. A block at row 40 or
   * more is not moved: it clears row 39's slot in its column when the piece is free upward there,
   * and is then refreshed with kind 12 and hidden.
   */
  private void processColumns(Piece piece, int dx, int dy) {
    boolean vertical = dy != 0;
    BoardCell current = piece.getBlocks();
    while (current != null) {
      // next is read first because refresh can remove the block from the owner's list through
      // Board.releasePiece.
      BoardCell next = current.next;
      int startRow = current.row;
      if (vertical) {
        if (startRow < 40) {
          columns[startRow].moveSlot(columns[(startRow - 1)], current, dx, dy);
        } else {
          if (piece.isFreeAt(current.slot, 0, -1)) {
            setCell(39, current.col);
          }

          current.refresh((byte) 12, false);
          current.sprite.setVisible(false);
        }
      } else {
        columns[startRow].moveSlot(columns[startRow], current, dx, dy);
      }

      current = next;
    }

    return;
  }

  /**
   * topRow is recomputed before advanceState. In the landing state, any full rows set clearMask
   * and linesCleared and switch the game to state 6; with no full rows, clearMask keeps its old
   * value.
   */
  public final void finishPlacement() {
    topRow = firstNonEmptyRow();
    game.advanceState();
    if (game.IsLanding()) {
      int mask = buildMask();
      int count = countCells(mask);
      if (count > 0) {
        clearMask = mask;
        game.linesCleared = count;
        game.ChangeState((byte) 6);
      }
    }
  }

  /**
   * Scans rows endRow up to topRow and moves each piece that canFall accepts. Mode 3 outside
   * landing shifts the piece's blocks at rows <= endRow down one row and copies the row's SlotSet
   * into the row below. Modes 1, 2 and 3 in landing take a move from game.getMove and update the
   * row sets when tryMove accepts it. Mode 0 calls move(0, -1). Returns whether anything moved.
   */
  private boolean clearFullRowsUpTo(int mode, int endRow) {
    boolean changed = false;
    boolean skipWalk = game.IsLanding();
    int row = endRow;
    while (row >= topRow) {
      SlotSet set = columns[row];
      boolean keepScan = true;
      // After an accepted getMove move the same row is scanned again; the row is left once a pass
      // moves nothing or the row loses its main entry.
      while (keepScan && set.hasMain()) {
        keepScan = false;
        int col = 0;
        while (col < 10) {
          BoardCell cell = set.getSlot(col);
          if (cell != null) {
            Piece piece = cell.owner;
            // canFall receives true only in mode 1.
            if (piece.canFall(mode == 1)) {
              if (mode == 3 && !skipWalk) {
                BoardCell c = piece.getBlocks();
                while (c != null) {
                  if (c.row <= endRow) {
                    c.shift(0, 1);
                  }

                  c = c.next;
                }

                changed = true;
                piece.moved = true;
              } else if (mode == 3 || mode == 1 || mode == 2) {
                short[] coords = game.getMove(piece, mode);
                coords = PathUtil.copyOf(coords);
                if (piece.tryMove(PathUtil.first(coords), PathUtil.second(coords))) {
                  processColumns(piece, PathUtil.first(coords), PathUtil.second(coords));
                  keepScan = true;
                  changed = true;
                }
              } else if (mode == 0) {
                piece.move(0, -1);
                piece.moved = true;
                changed = true;
              }
            }
          }

          col++;
        }

        if (mode == 3 && !skipWalk) {
          // Rows are copied from endRow upward, so each row below is written before its own
          // content is overwritten by the row above it.
          columns[(row + 1)].copyFrom(columns[row]);
        }
      }

      row--;
    }

    if (changed) {
      // Moved flags in rows 39 down to 17 are cleared only when something moved.
      for (int r = 39; r > 16; r--) {
        columns[r].clearMoved();
      }
    }

    return changed;
  }

  private void updateTop(int row) {
    if (row < topRow) {
      topRow = row;
    }

    return;
  }

  private void markRow(int row) {
    columns[row].updateSlots(game, (byte) 17);
    game.warnNear(row);
    return;
  }

  /**
   * Shifts everything from row - 1 upward down by one. In landing, topRow is then rescanned;
   * otherwise the old top row's slots are updated and topRow moves down one, since the content
   * above is one row shorter.
   */
  private void collapseRow(int row) {
    clearFullRowsUpTo(3, row - 1);
    if (game.IsLanding()) {
      topRow = firstNonEmptyRow();
    } else {
      columns[topRow].updateAll(game);
      topRow++;
    }

    return;
  }

  /**
   * Linear scan over the first size slots, skipping nulls; ties keep the earliest index because
   * isCheaperThan is strict. The chosen slot is set to null so the node is never taken twice.
   */
  private PathNode extractCheapest(PathNode[] open, int size) {
    PathNode current = null;
    int foundIndex = 0;
    int index = 0;
    while (index < size) {
      if (open[index] != null) {
        if (current == null) {
          foundIndex = index;
          current = open[index];
        } else if ((open[index].isCheaperThan(current))) {
          foundIndex = index;
          current = open[index];
        }
      }

      index++;
    }

    open[foundIndex] = null;
    return current;
  }

  /**
   * Counts full rows over rows 16..39, that is bits 0..23.
   */
  public static int countCells(int clearMask) {
    return countCellsFrom(clearMask, 16);
  }

  private static int countCellsFrom(int clearMask, int row) {
    return countBetween(clearMask, row, 40);
  }

  public final PathNode findPathTo(int fromCol, int fromRow, int toCol, int toRow) {
    return findPath(fromCol, fromRow, toCol, toRow, (byte) -1);
  }

  public final void setCell(int row, int col) {
    setCellKind(row, col, (byte) -1);
    return;
  }

  public final boolean clearFromRow(int mode) {
    return clearFullRowsUpTo(mode, 39);
  }

  /**
   * Kind -2 goes to lockedPieces and every other kind to fallingPieces; release uses the same
   * split on the piece's kind.
   */
  public final Piece spawn(byte kind) {
    LayerManager2 list = fallingPieces;
    if (kind == -2) {
      list = lockedPieces;
    }

    return list.createLayer(kind, this);
  }

  public final void release(Piece piece) {
    LayerManager2 list = fallingPieces;
    if (piece != null && piece.getKind() == -2) {
      list = lockedPieces;
    }

    list.unregister(piece);
  }
}
