/**
 * A TetrisPlayer mode, game type 9, that pushes random blocks up from row 19. attach builds a pool
 * of ten sprites and per-column interpolator states, and load reads the level settings.
 * onTurnStart counts delayCounter down. While the counter is zero, onRefresh spawns one batch of
 * blocks, guarded by spawned. The next turn start at zero then turns locked pieces above row 20
 * into board cells, reports completion if the top row rose by two, and restarts the countdown.
 * onFinish tears down the animation slots once both have finished.
 */
public final class RowClearScreen extends TetrisPlayer {

    private void clearPieces() {
        // Detaches each pooled sprite, then marks every locked piece with type 29.
        for (int i = 0; i < 10; i++) {
            if (pieces[i] != null) {
                pieces[i].setParent((SpriteGroup2) null);
            }
        }

        for (Piece piece = board.lockedPieces.first(); piece != null; piece = piece.otherPiece) {
            piece.setType((byte) 29);
        }
    }

    public RowClearScreen() {
        pieces = null;
        leftMasks = null;
        rightMasks = null;
        // -1 until load reads the level record.
        delayCounter = -1;
        delayReset = -1;
        rows = -1;
        startLevel = -1;
        themeId = 1081377;
        spawnMode = 2;
    }

    public final void dispose() {
        // Null before attach; leftMasks and rightMasks are set together with pieces, so they are
        // non-null here too.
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
        if (tileRenderer != null) {
            tileRenderer.releaseSlot((byte) 9);
        }
        levelData = null;
        super.dispose();
    }

    private void placeNext(ShapeMenu menu) {
        // Uses the next pooled sprite, so spawnIndex must stay below 10.
        tileRenderer.scheduleEffect((byte) 9, pieces[spawnIndex], levelData, 7, 0, 350);
        sprites.bindSprite(pieces[spawnIndex], (byte) 8);
        // Offsets the sprite by 46 and 58 from the menu; a menu at (10, 20) gives (56, 78).
        short s3 = (short) (50 + menu.posX - 4);
        short s4 = (short) (62 + menu.posY - 4);
        
        pieces[spawnIndex].setPosition(s3, s4);
        pieces[spawnIndex].select(0);
        spawnIndex++;
    }

    public final byte getKind() {
        return 10;
    }

    public final void ResetPlayerBuffer() {
        FreeOccupancy();
        // Drops the pool reference without detaching the sprites.
        pieces = null;
        super.ResetPlayerBuffer();
    }

    public final int LineHeight() {
        return heightLimit;
    }

    public final int Spacing() {
        return scoreRows;
    }

    public final int GetGameType() {
        return 9;
    }

    public final int getTitleId() {
        return 70;
    }

    public final int getHintId() {
        return 71;
    }

    public final int getLabelId() {
        return 72;
    }

 
    public final boolean IsLanding() {
        return true;
    }

    public final void onTurnStart() {
        if (delayCounter == 0) {
            // Example: startRow 5 and topRow 7 mean the stack rose two rows, which completes the
            // level.
            if (board.topRow - startRow >= 2) {
                results.onComplete();
            }
            for (Piece piece = board.lockedPieces.first(); piece != null;) {
                // Read before ReleasePiece so the walk can continue past the released piece.
                Piece next = piece.otherPiece;
                int i = piece.posY;
                // Pieces above row 20 become plain board cells at their row and column.
                if (i < 20) {
                    board.setCell(i, piece.posX);
                    ReleasePiece(piece);
                }
                piece = next;
            }
            // Clearing spawned lets onRefresh spawn again the next time the counter reaches zero.
            spawned = false;
            delayCounter = delayReset;
        } else {
            delayCounter--;
        }
        super.onTurnStart();
    }

    // Pushes a random number of blocks into row 19, each in a free column.
    public final void onRefresh() {
        if (delayCounter == 0 && !hardDropped && !spawned) {
            spawned = true;
            ClearOccupancy();
            spawnIndex = 0;
            tileRenderer.scheduleFlash(cellShapes, sprites);
            // Expects rows to be at least startLevel; rows equal to startLevel minus 1 would
            // divide by zero in randomShort.
            short s = RandomUtil.randomShort((short) startLevel, (short) rows);
            for (int i = 0; i < s; i++) {
                int j = RandomUtil.randomShort((short) 0, (short) 9);
                // Probes to the right and wraps from 9 to 0; if 8 is picked and 8 and 9 are taken,
                // 0 is used. The count must not exceed the free columns in row 19, or this loop
                // never ends.
                while (IsOccupied(19, j)) {
                    if (++j == 10) {
                        j = 0;
                    }
                }

                // Marked before the next pick so the later blocks in this batch skip the column.
                SetOccupied(19, j, true);
                Block block = CreateMarkerPiece((byte) 14);
                sprites.setPosition(block, (byte) 3);
                block.setPosition(j, 19);
                DropPiece(block);
                placeBlock(block);

                // A block that settled at row 20 or below flashes the row of its first cell.
                if (block.posY >= 20) {
                    FlashRow(block.getBlocks().row);
                }

                block.setType((byte) 30);
                block.applyBlocks();
            }

            board.commitFrame();
            // Recorded after the commit as the baseline for the rise check in onTurnStart.
            startRow = board.topRow;
            setDirty(true);
            slotTable.getSlot((byte) 19).slotIndex = 300;
            slotTable.showSlotFully((byte) 9);
            slotTable.showSlotFully((byte) 19);
        }
        // Runs on every refresh, not only on spawning ones, so teardown happens as soon as both
        // slots finish.
        onFinish();
    }

    public final void onLevelEnd() {
        super.onLevelEnd();
        if (GetState() == 8) {
            clearPieces();
        }
    }

    public final void onEnter() {
        super.onEnter();
        InitOccupancy(19, 19);
        delayCounter = delayReset;
    }

    private void placeBlock(Block block) {
        int i = block.posY;
        // Example: posY 23 gives 39 and posY 19 gives -13; the interpolator states are picked by
        // column.
        int j = (i - 20) * 13;
        int k = block.posX;
        
        BuildPaths(j, 300, leftMasks[k], rightMasks[k]);
        tileRenderer.renderPieceWith(block, j, leftMasks[k], rightMasks[k]);
    }

    public final void onFinish() {
        // Tears down only when slot 9 and slot 19 have both finished.
        if (slotTable.isFinished((byte) 9) && slotTable.isFinished((byte) 19)) {
            slotTable.destroySlot((byte) 19);
            tileRenderer.resetCursor();
            slotTable.destroySlot((byte) 9);
            tileRenderer.flushSlot((byte) 9);
            clearPieces();
        }
        super.onFinish();
    }

    public final boolean isBusy() {
        // Stays busy while slot 9 is visible, even if the base player is idle.
        if (!slotTable.isVisible((byte) 9) && !super.isBusy()) {
            return false;
        } else {
            return true;
        }
    }

    public final void load() {
        super.load();
        DataReader layout = resource.holder;
        setRecordSize(8);
        // Variant n reads ints 8n+4 to 8n+7: line goal, maximum count, minimum count and delay.
        lineGoal = layout.getInt(4 + 8 * variant);
        rows = layout.getInt(5 + 8 * variant);
        startLevel = layout.getInt(6 + 8 * variant);
        delayReset = layout.getInt(7 + 8 * variant);
        scoreRows = RandomUtil.maxInt(super.Spacing(), rows);
        // Example: rows 4 against a base spacing of 3 gives scoreRows 4 and heightLimit 14.
        heightLimit = scoreRows * 3 + 2;
    }

    public final void attach(BattleScreen context) {
        super.attach(context);
        tileRenderer.allocSlot((byte) 9, 350, 10);
        TileSlot slot = ObjectCache.acquire(1376298);
        DataReader layout = slot.holder;
        // Item 3 supplies the frames shared by all ten sprites and item 0 the effect data; both
        // are kept after the slot is released.
        SpriteFrames frames = SpriteFrames.castFrom(layout.get(3));
        levelData = Interpolator.toShortArray(layout.get(0));
        pieces = new ScrollingMap[10];
        leftMasks = new short[10][];
        rightMasks = new short[10][];
        for (int i = 0; i < 10; i++) {
            pieces[i] = new ScrollingMap();
            pieces[i].setMap(frames);
            // Each column gets a left and a right state, both defaulting to 0 in mode 1.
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
