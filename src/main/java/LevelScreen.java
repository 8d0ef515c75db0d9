/**
 * A TetrisPlayer mode, game type 6 on 45 rows, where a piece may only occupy empty columns. load
 * reads four settings per variant. onEnter scatters the starting pieces and sets dropThreshold.
 * Once a piece's posY reaches that threshold it can no longer move or rotate, and soft drop is
 * forced on. When no cell of the piece is left in a row below 40, the piece is locked, released
 * into the board and the state changes to 3.
 */
public final class LevelScreen extends TetrisPlayer {

    public final boolean CanRotate() {
        return !isAboveLimit();
    }

    public final boolean CanMove() {
        return !isAboveLimit();
    }

    public final byte getKind() {
        return 11;
    }

    public final void HandleLock(boolean flag) {
        // The incoming flag is ignored; the base class gets whether the piece still has a cell in
        // a row below 40.
        super.HandleLock(hasLowBlock());
    }

    public final void setSoftDrop(boolean flag) {
        // Soft drop can always be switched on, but switching it off is refused while the piece is
        // past the threshold and still has a cell below row 40.
        if (currentPiece == null || !flag && isAboveLimit() && hasLowBlock()) {
            return;
        }
        super.setSoftDrop(flag);
    }

    public final boolean CanPlaceCell(int i, int j) {
        // A column counts as usable only while the occupancy grid has no filled cell in it.
        return countBlocks(i) < 1 && super.CanPlaceCell(i, j);
    }

    public final int RowCount() {
        return 45;
    }

    public final boolean shouldRemove(BoardCell cell) {
        return false;
    }

    public final boolean isSolid() {
        return true;
    }

    public final int GetGameType() {
        return 6;
    }

    public final int getTitleId() {
        return 58;
    }

    public final int getHintId() {
        return 59;
    }

    public final int getLabelId() {
        return 60;
    }

    public final boolean IsLanding() {
        return true;
    }

    public final void onTurnStart() {
        super.onTurnStart();
        // Once finished is set by markLocked, turn starts no longer report completion.
        if (!finished && landingActive) {
            results.onComplete();
        }
    }

    private boolean isAboveLimit() {
        // Needs a non-null currentPiece; CanMove and CanRotate rely on the same check.
        return currentPiece.posY >= dropThreshold;
    }

    public final void CancelPendingAdd() {
        super.CancelPendingAdd();
        // With no cell left below row 40 the piece is locked and released, linesCleared is reset
        // and the state goes to 3; otherwise it goes to 5.
        if (!hasLowBlock()) {
            markLocked();
            releaseBlock();
            linesCleared = 0;
            ChangeState((byte) 3);
            return;
        } else {
            ChangeState((byte) 5);
            return;
        }
    }

    private void markLocked() {
        locked = true;
        finished = true;
    }

    // Counts the filled cells in column i.
    private int countBlocks(int i) {
        int j = 0;
        for (int k = 0; k < occupancyRows; k++) {
            if (occupancy[k][i]) {
                j++;
            }
        }

        return j;
    }

    // True if any cell of the active piece lies above row 40.
    private boolean hasLowBlock() {
        // Walks the cell list through next; an empty list gives false.
        BoardCell cell = currentPiece.getBlocks();
        do {
            if (cell == null) {
                return false;
            }
            if (cell.row < 40) {
                return true;
            }
            cell = cell.next;
        } while (true);
    }

    public final void releaseBlock() {
        // Acts only after markLocked; clearing locked makes a second call do nothing.
        if (locked) {
            board.release(currentPiece);
            currentPiece = null;
            locked = false;
        }
    }

    public final void onMovedDown() {
        if (hasLowBlock()) {
            // The piece still has a cell below row 40; once it reaches the threshold it is forced
            // down.
            if (isAboveLimit()) {
                setSoftDrop(true);
            }
            return;
        } else {
            markLocked();
            releaseBlock();
            ChangeState((byte) 3);
            RemoveGhost();
            markLocked();
            setSoftDrop(false);
            return;
        }
    }

    public final void onEnter() {
        super.onEnter();
        ScatterPieces(lastCol, lastRow, pieceKind, (byte) 13);
        // Example: lastRow 10 gives threshold 13, while lastRow 40 is capped at 38.
        dropThreshold = RandomUtil.minInt(lastRow + 3, 38);
    }

    public final void load() {
        super.load();
        DataReader layout = resource.holder;
        setRecordSize(8);
        // Each variant owns an 8-int record whose slots 4 to 7 hold these values; variant 1 reads
        // indexes 12 to 15.
        lastRow = layout.getInt(4 + 8 * variant);
        lastCol = layout.getInt(5 + 8 * variant);
        pieceKind = layout.getInt(6 + 8 * variant);
        lineGoal = layout.getInt(7 + 8 * variant);
    }

    public LevelScreen() {
        locked = false;
        finished = false;
        // -1 until load fills them from the level record.
        pieceKind = -1;
        lastRow = -1;
        lastCol = -1;
        themeId = 983070;
        spawnMode = 2;
    }

    public int lastRow;
    public int lastCol;
    public int pieceKind;
    public int dropThreshold;
    public boolean locked;
    public boolean finished;
}
