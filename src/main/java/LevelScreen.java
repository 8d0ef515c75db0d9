public final class LevelScreen extends TetrisPlayer {

    public final boolean isTimeUp() {
        return !isAboveLimit();
    }

    public final boolean isTimeOut() {
        return !isAboveLimit();
    }

    public final byte getKind() {
        return 11;
    }

    public final void setActive(boolean flag) {
        super.setActive(hasLowBlock());
    }

    public final void setPaused(boolean flag) {
        if (activePiece == null || !flag && isAboveLimit() && hasLowBlock()) {
            return;
        }
        super.setPaused(flag);
    }

    public final boolean canPlace(int i, int j) {
        return countBlocks(i) < 1 && super.canPlace(i, j);
    }

    public final int getMenuId() {
        return 45;
    }

    public final boolean acceptsBlock(BoardCell cell) {
        return false;
    }

    public final boolean isSolid() {
        return true;
    }

    public final int getIconA() {
        return 6;
    }

    public final int getIconB() {
        return 58;
    }

    public final int getIconC() {
        return 59;
    }

    public final int getIconD() {
        return 60;
    }

    public final boolean isVisibleFlag() {
        return true;
    }

    public final void onUpdate() {
        super.onUpdate();
        if (!finished && running) {
            renderer.invalidate();
        }
    }

    private boolean isAboveLimit() {
        return activePiece.posY >= dropThreshold;
    }

    public final void onInput() {
        super.onInput();
        if (!hasLowBlock()) {
            markLocked();
            pieceScore = 0;
            changeState((byte) 3);
            return;
        } else {
            changeState((byte) 5);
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
        for (int k = 0; k < rowCount; k++) {
            if (filled[k][i]) {
                j++;
            }
        }

        return j;
    }

    // True if any cell of the active piece lies above row 40.
    private boolean hasLowBlock() {
        BoardCell cell = activePiece.firstCell();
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
        if (locked) {
            playfield.pool.release(activePiece);
            activePiece = null;
            locked = false;
        }
    }

    public final void onRetry() {
        if (hasLowBlock()) {
            if (isAboveLimit()) {
                setPaused(true);
            }
            return;
        } else {
            changeState((byte) 3);
            haltPiece();
            markLocked();
            setPaused(false);
            return;
        }
    }

    public final void onEnter() {
        super.onEnter();
        setupPiece(lastCol, lastRow, pieceKind, (byte) 13);
        dropThreshold = RandomUtil.minInt(lastRow + 3, 38);
    }

    public final void onLoad() {
        super.onLoad();
        DataReader layout = resource.data;
        setRecordSize(8);
        lastRow = layout.getValue(4 + 8 * recordStride);
        lastCol = layout.getValue(5 + 8 * recordStride);
        pieceKind = layout.getValue(6 + 8 * recordStride);
        speed = layout.getValue(7 + 8 * recordStride);
    }

    public LevelScreen() {
        locked = false;
        finished = false;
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
