/**
 * Runs a board mode in which preset pieces of color 10 are scored by how many occupied cells stack
 * directly beneath them, up to maxDepth. The game reads the layout from the level record in
 * load(), places the pieces and sizes the sprite arrays in onEnter(), and builds the sprites and
 * renderer slots 8 and 9 in attach(). After each change, updateDepths() gives pieces whose depth
 * changed a new dropCounter, marks them frozen, and lays out a column animation for them. When
 * both slots finish, update() applies the new depths through advanceSteps(): each piece that
 * reaches maxDepth adds to doneCount and writes its board cell. The player is reported busy while
 * either slot is visible, so play waits for the animation.
 */
public final class PageGrid extends TetrisPlayer
{
    /**
     * Set from the level record in load(). It is passed as the second argument of ScatterPieces,
     * with originY first.
     */
    public int originX;
    
    public int originY;
    
    /**
     * Set once the slot 8 and 9 animations have finished, or by dispose() if slot 8 was still
     * visible. update() and onStarted() then reset the pieces at maxDepth and rebuild the layout.
     */
    public boolean complete;
    
    /**
     * One sprite per animated column cell, sized rowCount * (maxDepth + 1) so that each piece can
     * use dropCounter + 1 cells (at most maxDepth + 1).
     */
    public ShapeMenu[] cells;
    
    public int slotCount;
    
    /**
     * One marker sprite per frozen piece, drawn at the base (level 0) of that piece's column.
     */
    public ScrollingMap[] rowCells;
    
    public int rowCount;
    
    public int totalCount;
    
    /**
     * Highest depth counted. Reaching it completes a piece, and it fills the "[X]" placeholder in
     * the description.
     */
    public int maxDepth;
    
    public short[] primaryPalette;
    
    public short[] secondaryPalette;
    
    /**
     * Pieces completed at maxDepth. It is reset to 0 in onEnter() and compared against totalCount
     * to find what remains.
     */
    public int doneCount;
    
    /**
     * doneCount as it stood at the previous turn start, used to spot two or more completions in
     * one turn.
     */
    public int lastDoneCount;
    
    public PageGrid()
    {
        // -1 marks values that load() and onEnter() have not yet filled.
        originX = -1;
        originY = -1;
        
        cells = null;
        
        totalCount = -1;
        
        maxDepth = -1;
        
        rowCells = null;
        
        rowCount = -1;
        
        doneCount = -1;
        
        themeId = 0x120024;
        spawnMode = 2;
    }
    
    public final void dispose()
    {
        // An animation still showing at teardown is flagged so onStarted() can finish the pieces
        // it would have reset.
        if (slotTable.isVisible((byte) 8))
        {
            complete = true;
        }
        
        for (int i = 0; i < slotCount; i++)
        {
            if (cells[i] != null)
            {
                cells[i].setParent((SpriteGroup2) null);
                cells[i] = null;
            }
        }
        
        for (int i = 0; i < rowCount; i++)
        {
            if (rowCells[i] != null)
            {
                rowCells[i].setParent((SpriteGroup2) null);
                rowCells[i] = null;
            }
        }
        
        if (tileRenderer != null)
        {
            tileRenderer.releaseSlot((byte) 8);
            tileRenderer.releaseSlot((byte) 9);
        }
        
        primaryPalette = null;
        secondaryPalette = null;
        super.dispose();
    }
    
    /**
     * Returns a finished piece to sprite frame 0, applies type 15, and repositions it through the
     * sprite group with mode 1.
     */
    private void resetPiece(Block piece)
    {
        piece.getBlocks().sprite.select(0);
        piece.applyType((byte) 15);
        sprites.setPosition(piece, (byte) 1);
    }
    
    /**
     * Recomputes each color-10 piece's depth. A piece whose depth changed is frozen so that
     * advanceSteps() applies the new frame later, and the column animation is rebuilt only when at
     * least one depth changed.
     */
    private void updateDepths()
    {
        boolean changed = false;
        Piece next;
        for (Piece piece = (Block) board.lockedPieces.first(); piece != null; piece = next)
        {
            next = piece.otherPiece;
            if (piece.getColor() == 10)
            {
                int x = piece.posX;
                int y = piece.posY;
                
                // Count the occupied cells below this piece, up to the maximum depth
                int depth = 0;
                do
                {
                    depth++;
                }
                while (depth <= maxDepth && board.isOccupied(x, y - depth));
                
                // The loop exits one step past the last occupied cell. With y-1 and y-2 occupied
                // and y-3 empty, depth stops at 3 and newDrop is 2. With nothing below, newDrop is
                // 0. With maxDepth occupied cells, newDrop is maxDepth.
                int newDrop = depth - 1;
                if (piece.dropCounter != newDrop)
                {
                    piece.dropCounter = newDrop;
                    piece.frozen = true;
                    changed = true;
                }
            }
        }
        
        if (changed)
        {
            layoutRows();
        }
    }
    
    /**
     * Applies the depths that updateDepths() stored on frozen pieces, then clears each frozen flag
     * and detaches every animation sprite from its parent. It dereferences every cell, so attach()
     * must have run.
     */
    private void advanceSteps()
    {
        Piece next;
        for (Piece piece = (Block) board.lockedPieces.first(); piece != null; piece = next)
        {
            next = (Block) piece.otherPiece;
            if (piece.frozen)
            {
                int drop = piece.dropCounter;
                // A full stack completes the piece: it is counted, written to the board at (y, x)
                // in that argument order, and the player is marked dirty.
                if (drop == maxDepth)
                {
                    doneCount++;
                    int y = piece.posY;
                    int x = piece.posX;
                    board.setCell(y, x);
                    setDirty(true);
                }
                else if (drop != 0)
                {
                    // Intermediate depths map through the step table built in onEnter(). The +1
                    // skips frame 0, which is kept for depth 0.
                    int index = FindStep(drop) + 1;
                    piece.getBlocks().sprite.select(index);
                }
                else
                {
                    piece.getBlocks().sprite.select(0);
                }
                
                piece.frozen = false;
            }
        }
        
        for (int i = 0; i < slotCount; i++)
        {
            cells[i].setParent((SpriteGroup2) null);
        }
        
        for (int i = 0; i < rowCount; i++)
        {
            rowCells[i].setParent((SpriteGroup2) null);
        }
    }
    
    /**
     * For each frozen piece, stacks dropCounter + 1 cells upward in 13-pixel steps from the
     * piece's sprite and schedules them in slot 8, with steps 0, 100, 200 and so on. The level-0
     * cell also gets a marker in slot 9. A piece with dropCounter 2 uses three cells at steps 0,
     * 100 and 200.
     */
    private void layoutRows()
    {
        int rowIndex = 0;
        int colCount = 0;
        int cellIndex = 0;
        int maxCols = 0;
        
        Piece next;
        for (Piece piece = board.lockedPieces.first(); piece != null; piece = next)
        {
            next = piece.otherPiece;
            if (piece.frozen)
            {
                int level = piece.dropCounter;
                Cell cell = piece.getBlocks().sprite;
                short x = cell.posX;
                
                while (level >= 0)
                {
                    int baseX = colCount * 100;
                    
                    tileRenderer.scheduleEffect((byte) 8, cells[rowIndex], primaryPalette, 7, baseX, 200);
                    sprites.bindSprite(cells[rowIndex], (byte) 7);
                    
                    short y = (short) (cell.posY - level * 13);
                    
                    cells[rowIndex].setPosition(x, y);
                    if (level == 0)
                    {
                        tileRenderer.scheduleEffect((byte) 9, rowCells[cellIndex], secondaryPalette, 7, baseX, 350);
                        sprites.bindSprite(rowCells[cellIndex], (byte) 8);
                        
                        // The marker is placed 50 right and 62 below the base cell, less a 4-pixel
                        // offset on each axis.
                        rowCells[cellIndex].setPosition((short) (50 + x - 4), (short) (62 + y - 4));
                        rowCells[cellIndex].select(0);
                        cellIndex++;
                    }
                    
                    colCount++;
                    rowIndex++;
                    level--;
                }
                
                if (maxCols < colCount)
                {
                    maxCols = colCount;
                }
                
                colCount = 0;
            }
        }
        
        // Both slots end at the longest column's last step plus 350. With three cells in the
        // tallest column, that is 3 * 100 + 350 = 650.
        PieceSlot slot = slotTable.getSlot((byte) 8);
        int endX = maxCols * 100 + 350;
        slot.slotIndex = endX;
        slotTable.getSlot((byte) 9).slotIndex = endX;
        
        slotTable.showSlotFully((byte) 8);
        slotTable.showSlotFully((byte) 9);
    }
    
    /**
     * advanceSteps() must run first: it commits the old depths and clears the frozen flags before
     * updateDepths() freezes the pieces whose depth changed again.
     */
    private void refreshLayout()
    {
        advanceSteps();
        updateDepths();
    }
    
    public final byte getKind()
    {
        return 6;
    }
    
    public final void ResetPlayerBuffer()
    {
        cells = null;
        rowCells = null;
        super.ResetPlayerBuffer();
    }
    
    public final void update(int x, int y)
    {
        // Runs only on the first frame after both slot animations have finished.
        if (!complete && slotTable.isFinished((byte) 8) && slotTable.isFinished((byte) 9))
        {
            complete = true;
            
            for (Piece piece = board.lockedPieces.first(); piece != null; piece = piece.otherPiece)
            {
                if (piece.dropCounter == maxDepth)
                {
                    resetPiece((Block) piece);
                }
            }
        }
        
        // Also runs when dispose() or an earlier frame set the flag. It tears down both slots
        // before recomputing, so a new layout can reuse them.
        if (complete)
        {
            complete = false;
            
            slotTable.destroySlot((byte) 8);
            slotTable.destroySlot((byte) 9);
            
            tileRenderer.flushSlot((byte) 8);
            tileRenderer.flushSlot((byte) 9);
            
            refreshLayout();
        }
        
        // Normal play waits until the animation slots are hidden.
        if (!isBusy())
        {
            super.update(x, y);
        }
    }
    
    /**
     * The goal is met once no pieces remain.
     */
    public final void updateReady()
    {
        goalMet = countRemaining() <= 0;
    }
    
    public final int GetGameType()
    {
        return 12;
    }
    
    public final int getTitleId()
    {
        return 82;
    }
    
    public final boolean shouldRemove(BoardCell slot)
    {
        return false;
    }
    
    public final int getHintId()
    {
        return 83;
    }
    
    public final int getLabelId()
    {
        return 84;
    }
    
    public final boolean IsLanding()
    {
        return true;
    }
    
    /**
     * Copies the base description and replaces each "[X]" with maxDepth.
     */
    public final ByteString getDescription()
    {
        ByteString info = new ByteString(super.getDescription());
        TextUtil.replaceAll(info, ByteStrings.stringToBytes("[X]"), new ByteString(maxDepth));
        return info;
    }
    
    public final void onTurnStart()
    {
        super.onTurnStart();
        
        // Two or more completions since the last turn start trigger the results callback.
        if (doneCount - lastDoneCount >= 2)
        {
            results.onComplete();
        }
        
        lastDoneCount = doneCount;
    }
    
    public final int GetLevelCount()
    {
        return 11;
    }
    
    public final int GetLinesLeft()
    {
        return countRemaining();
    }
    
    public final boolean hasTitle()
    {
        return true;
    }
    
    /**
     * Passes 0 and totalCount - doneCount to RandomUtil.maxInt.
     */
    private int countRemaining()
    {
        return RandomUtil.maxInt(0, totalCount - doneCount);
    }
    
    public final void advanceState()
    {
        updateDepths();
    }
    
    public final void onStarted()
    {
        super.onStarted();
        
        // Finishes an animation that dispose() interrupted, so that completed pieces are reset
        // before the layout is rebuilt.
        if (complete)
        {
            for (Piece piece = board.lockedPieces.first(); piece != null; piece = piece.otherPiece)
            {
                if (piece.dropCounter == maxDepth)
                {
                    resetPiece((Block) piece);
                }
            }
        }
        
        refreshLayout();
    }
    
    /**
     * Must run after load(), because it uses rowCount and maxDepth for placement, the step table
     * and array sizes.
     */
    public final void onEnter()
    {
        super.onEnter();
        
        ScatterPieces(originY, originX, rowCount, (byte) 10);
        
        doneCount = 0;
        
        // Depths 1 to maxDepth - 1 are the ones looked up through FindStep in advanceSteps().
        BuildStepTable(maxDepth - 1, 3);
        
        slotCount = rowCount * (maxDepth + 1);
        
        cells = new ShapeMenu[slotCount];
        rowCells = new ScrollingMap[rowCount];
    }
    
    /**
     * Each variant has an 8-int record. Its fields 4 to 7 hold the origin, maxDepth and piece
     * count. Variant 1, for example, reads indices 12 to 15.
     */
    public final void load()
    {
        super.load();
        
        DataReader src = resource.holder;
        setRecordSize(8);
        originX = src.getInt(4 + 8 * variant);
        originY = src.getInt(5 + 8 * variant);
        maxDepth = src.getInt(6 + 8 * variant);
        rowCount = src.getInt(7 + 8 * variant);
        totalCount = rowCount;
    }
    
    public final void attach(BattleScreen owner)
    {
        super.attach(owner);
        
        // Slot 8 holds up to one entry per column cell, and slot 9 holds one per marker. Their
        // delays, 200 and 350, match those passed to scheduleEffect in layoutRows().
        tileRenderer.allocSlot((byte) 8, 200, slotCount);
        tileRenderer.allocSlot((byte) 9, 350, rowCount);
        
        TileSlot theme = ObjectCache.acquire(0x140028);
        DataReader themeRes = theme.holder;
        TileSlot rowTheme = ObjectCache.acquire(0x15002A);
        DataReader rowRes = rowTheme.holder;
        
        // Both palettes are converted from cached resources before those resources are released at
        // the end of the method.
        primaryPalette = Interpolator.toShortArray(themeRes.get(1));
        secondaryPalette = Interpolator.toShortArray(rowRes.get(0));
        
        SpriteFrames shape = SpriteFrames.castFrom(rowRes.get(1));
        
        for (int i = 0; i < rowCount; i++)
        {
            rowCells[i] = new ScrollingMap();
            rowCells[i].setMap(shape);
        }
        
        shape = ShapeMenu.shapeFor((byte) 34);
        for (int i = 0; i < slotCount; i++)
        {
            cells[i] = new ShapeMenu();
            cells[i].select((byte) 34, shape);
        }
        
        ObjectCache.release(theme);
        ObjectCache.release(rowTheme);
    }
    
    /**
     * Visible animation slots keep the player busy, and so hold back update() and the base class.
     */
    public final boolean isBusy()
    {
        if (slotTable.isVisible((byte) 8) || slotTable.isVisible((byte) 9) || super.isBusy())
        {
            return true;
        }
        return false;
    }
}
