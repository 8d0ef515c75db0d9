public final class RowClearScreen extends TetrisPlayer {

    private void clearPieces() {
        for (int i = 0; i < 10; i++) {
            if (pieces[i] != null) {
                pieces[i].setParent((SpriteGroup2) null);
            }
        }

        for (Piece piece = playfield.lockedPieces.first(); piece != null; piece = piece.otherPiece) {
            piece.setType((byte) 29);
        }
    }

    public RowClearScreen() {
        pieces = null;
        leftMasks = null;
        rightMasks = null;
        delayCounter = -1;
        delayReset = -1;
        rows = -1;
        startLevel = -1;
        themeId = 1081377;
        spawnMode = 2;
    }

    public final void onDispose() {
        if (pieces != null) {
            for (int i = 0; i < 10; i++) {
                if (pieces[i] != null) {
                    pieces[i].setParent((SpriteGroup2) null);
                    pieces[i] = null;
                }
                leftMasks[i] = null;
                rightMasks[i] = null;
            }
        }

        pieces = null;
        leftMasks = null;
        rightMasks = null;
        if (animator != null) {
            animator.removeTrack((byte) 9);
        }
        levelData = null;
        super.onDispose();
    }

    private void placeNext(ShapeMenu menu) {
        animator.addTrack((byte) 9, pieces[spawnIndex], levelData, 7, 0, 350);
        soundPlayer.play(pieces[spawnIndex], (byte) 8);
        short s3 = (short) (50 + menu.x - 4);
        short s4 = (short) (62 + menu.z - 4);
        
        pieces[spawnIndex].setPosition(s3, s4);
        pieces[spawnIndex].setFrame(0);
        spawnIndex++;
    }

    public final byte getKind() {
        return 10;
    }

    public final void onDestroy() {
        clearEffects();
        pieces = null;
        super.onDestroy();
    }

    public final int getHeightLimit() {
        return heightLimit;
    }

    public final int getScoreRows() {
        return scoreRows;
    }

    public final int getIconA() {
        return 9;
    }

    public final int getIconB() {
        return 70;
    }

    public final int getIconC() {
        return 71;
    }

    public final int getIconD() {
        return 72;
    }

 
    public final boolean isVisibleFlag() {
        return true;
    }

    public final void onUpdate() {
        if (delayCounter == 0) {
            if (playfield.topRow - startRow >= 2) {
                renderer.invalidate();
            }
            for (Piece piece = playfield.lockedPieces.first(); piece != null;) {
                Piece next = piece.otherPiece;
                int i = piece.posY;
                if (i < 20) {
                    playfield.setCell(i, piece.posX);
                    removePiece(piece);
                }
                piece = next;
            }
            spawned = false;
            delayCounter = delayReset;
        } else {
            delayCounter--;
        }
        super.onUpdate();
    }

    // Pushes a random number of blocks into row 19, each in a free column.
    public final void spawnRows() {
        if (delayCounter == 0 && !wasPlaced && !spawned) {
            spawned = true;
            spawnIndex = 0;
            animator.reset(gridView, soundPlayer);
            short s = RandomUtil.randomShort((short) startLevel, (short) rows);
            for (int i = 0; i < s; i++) {
                int j = RandomUtil.randomShort((short) 0, (short) 9);
                while (checkBit(19, j)) {
                    if (++j == 10) {
                        j = 0;
                    }
                }

                setBit(19, j, true);
                Block block = createBlock((byte) 14);
                soundPlayer.playBlock(block, (byte) 3);
                block.moveTo(j, 19);
                insertBlock(block);
                placeBlock(block);

                if (block.posY >= 20) {
                    flagRow(block.firstCell().lineIndex);
                }

                block.setType((byte) 30);
                block.settle();
            }

            commitRows();
            startRow = playfield.topRow;
            setDirty(true);
            input.getTrack((byte) 19).duration = 300;
            input.start((byte) 9);
            input.start((byte) 19);
        }
    }

    public final void onLevelEnd() {
        super.onLevelEnd();
        if (getPhase() == 8) {
            clearPieces();
        }
    }

    public final void onEnter() {
        super.onEnter();
        reserveRows(19, 19);
        delayCounter = delayReset;
    }

    private void placeBlock(Block block) {
        int i = block.posY;
        int j = (i - 20) * 13;
        int k = block.posX;
        
        animateRow(j, 300, leftMasks[k], rightMasks[k]);
        animator.addBlock(block, j, leftMasks[k], rightMasks[k]);
    }

    public final void onFinish() {
        if (input.isFinished((byte) 9) && input.isFinished((byte) 19)) {
            input.stop((byte) 19);
            animator.finish();
            input.stop((byte) 9);
            animator.stopTrack((byte) 9);
            clearPieces();
        }
        super.onFinish();
    }

    public final boolean isBusy() {
        if (!input.isPlaying((byte) 9) && !super.isBusy()) {
            return false;
        } else {
            return true;
        }
    }

    public final void onLoad() {
        super.onLoad();
        DataReader layout = resource.data;
        setRecordSize(8);
        speed = layout.getValue(4 + 8 * recordStride);
        rows = layout.getValue(5 + 8 * recordStride);
        startLevel = layout.getValue(6 + 8 * recordStride);
        delayReset = layout.getValue(7 + 8 * recordStride);
        scoreRows = RandomUtil.maxInt(super.getScoreRows(), rows);
        heightLimit = scoreRows * 3 + 2;
    }

    public final void onBind(ScreenContext context) {
        super.onBind(context);
        animator.createTrack((byte) 9, 350, 10);
        TileSlot slot = ObjectCache.acquire(1376298);
        DataReader layout = slot.holder;
        SpriteFrames frames = SpriteFrames.castFrom(layout.getEntry(3));
        levelData = Interpolator.toShortArray(layout.getEntry(0));
        pieces = new ScrollingMap[10];
        leftMasks = new short[10][];
        rightMasks = new short[10][];
        for (int i = 0; i < 10; i++) {
            pieces[i] = new ScrollingMap();
            pieces[i].setMap(frames);
            leftMasks[i] = Interpolator.createState((short) 3, (byte) 2, (byte) 0, (byte) 2);
            Interpolator.setDefault((short) 0, leftMasks[i]);
            Interpolator.setMode((byte) 1, leftMasks[i]);
            rightMasks[i] = Interpolator.createState((short) 3, (byte) 2, (byte) 0, (byte) 2);
            Interpolator.setDefault((short) 0, rightMasks[i]);
            Interpolator.setMode((byte) 1, rightMasks[i]);
        }

        ObjectCache.release(slot);
    }

    public int delayCounter;
    public int delayReset;
    public int rows;
    public int scoreRows;
    public int startRow;
    public int heightLimit;
    public int startLevel;
    public boolean spawned;
    public ScrollingMap pieces[];
    public short leftMasks[][];
    public short rightMasks[][];
    public int spawnIndex;
    public short levelData[];
}
