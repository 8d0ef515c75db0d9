public final class PageGrid extends TetrisPlayer
{
    public int originX;
    
    public int originY;
    
    public boolean complete;
    
    public ShapeMenu[] cells;
    
    public int slotCount;
    
    public ScrollingMap[] rowCells;
    
    public int rowCount;
    
    public int totalCount;
    
    public int maxDepth;
    
    public short[] primaryPalette;
    
    public short[] secondaryPalette;
    
    public int doneCount;
    
    public int lastDoneCount;
    
    public PageGrid()
    {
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
    
    public final void unload()
    {
        if (input.hasStarted((byte) 8))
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
        super.unload();
    }
    
    private void resetPiece(Block piece)
    {
        piece.getBlocks().sprite.setFrame(0);
        piece.setMode((byte) 15);
        soundPlayer.attachPiece(piece, (byte) 1);
    }
    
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
    
    private void advanceSteps()
    {
        Piece next;
        for (Piece piece = (Block) board.lockedPieces.first(); piece != null; piece = next)
        {
            next = (Block) piece.otherPiece;
            if (piece.frozen)
            {
                int drop = piece.dropCounter;
                if (drop == maxDepth)
                {
                    doneCount++;
                    int y = piece.posY;
                    int x = piece.posX;
                    board.setCell(y, x);
                    markChanged(true);
                }
                else if (drop != 0)
                {
                    int index = frameFor(drop) + 1;
                    piece.getBlocks().sprite.setFrame(index);
                }
                else
                {
                    piece.getBlocks().sprite.setFrame(0);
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
                short x = cell.x;
                
                while (level >= 0)
                {
                    int baseX = colCount * 100;
                    
                    tileRenderer.scheduleEffect((byte) 8, cells[rowIndex], primaryPalette, 7, baseX, 200);
                    soundPlayer.attach(cells[rowIndex], (byte) 7);
                    
                    short y = (short) (cell.z - level * 13);
                    
                    cells[rowIndex].setPosition(x, y);
                    if (level == 0)
                    {
                        tileRenderer.scheduleEffect((byte) 9, rowCells[cellIndex], secondaryPalette, 7, baseX, 350);
                        soundPlayer.attach(rowCells[cellIndex], (byte) 8);
                        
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
        
        PieceSlot slot = input.getSlot((byte) 8);
        int endX = maxCols * 100 + 350;
        slot.slotIndex = endX;
        input.getSlot((byte) 9).slotIndex = endX;
        
        input.start((byte) 8);
        input.start((byte) 9);
    }
    
    private void refreshLayout()
    {
        advanceSteps();
        updateDepths();
    }
    
    public final byte getType()
    {
        return 6;
    }
    
    public final void releaseCells()
    {
        cells = null;
        rowCells = null;
        super.releaseCells();
    }
    
    public final void update(int x, int y)
    {
        if (!complete && input.isFinished((byte) 8) && input.isFinished((byte) 9))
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
        
        if (complete)
        {
            complete = false;
            
            input.reset((byte) 8);
            input.reset((byte) 9);
            
            tileRenderer.flushSlot((byte) 8);
            tileRenderer.flushSlot((byte) 9);
            
            refreshLayout();
        }
        
        if (!isBusy())
        {
            super.update(x, y);
        }
    }
    
    public final void updateFinished()
    {
        finished = countRemaining() <= 0;
    }
    
    public final int getLayer()
    {
        return 12;
    }
    
    public final int getIconIndex()
    {
        return 82;
    }
    
    public final boolean canHandle(BoardCell slot)
    {
        return false;
    }
    
    public final int getIconIndexAlt()
    {
        return 83;
    }
    
    public final int getIconIndexB()
    {
        return 84;
    }
    
    public final boolean isReady()
    {
        return true;
    }
    
    public final ByteString getDebugInfo()
    {
        ByteString info = new ByteString(super.getDebugInfo());
        TextUtil.replaceAll(info, ByteStrings.stringToBytes("[X]"), new ByteString(maxDepth));
        return info;
    }
    
    public final void tick()
    {
        super.tick();
        
        if (doneCount - lastDoneCount >= 2)
        {
            renderer.flash();
        }
        
        lastDoneCount = doneCount;
    }
    
    public final int getMaxSlots()
    {
        return 11;
    }
    
    public final int getRemainingCount()
    {
        return countRemaining();
    }
    
    public final boolean isVisible()
    {
        return true;
    }
    
    private int countRemaining()
    {
        return RandomUtil.maxInt(0, totalCount - doneCount);
    }
    
    public final void recalcDepths()
    {
        updateDepths();
    }
    
    public final void onActivate()
    {
        super.onActivate();
        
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
    
    public final void setupGrid()
    {
        super.setupGrid();
        
        initBoard(originY, originX, rowCount, (byte) 10);
        
        doneCount = 0;
        
        setDepthRange(maxDepth - 1, 3);
        
        slotCount = rowCount * (maxDepth + 1);
        
        cells = new ShapeMenu[slotCount];
        rowCells = new ScrollingMap[rowCount];
    }
    
    public final void readState()
    {
        super.readState();
        
        DataReader src = resource.data;
        setRecordSize(8);
        originX = src.readInt(4 + 8 * recordStride);
        originY = src.readInt(5 + 8 * recordStride);
        maxDepth = src.readInt(6 + 8 * recordStride);
        rowCount = src.readInt(7 + 8 * recordStride);
        totalCount = rowCount;
    }
    
    public final void load(BattleScreen owner)
    {
        super.load(owner);
        
        tileRenderer.allocSlot((byte) 8, 200, slotCount);
        tileRenderer.allocSlot((byte) 9, 350, rowCount);
        
        TileSlot theme = ObjectCache.acquire(0x140028);
        DataReader themeRes = theme.holder;
        TileSlot rowTheme = ObjectCache.acquire(0x15002A);
        DataReader rowRes = rowTheme.holder;
        
        primaryPalette = Interpolator.readData(themeRes.get(1));
        secondaryPalette = Interpolator.readData(rowRes.get(0));
        
        SpriteFrames shape = SpriteFrames.load(rowRes.get(1));
        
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
    
    public final boolean isBusy()
    {
        if (input.isRunning((byte) 8) || input.isRunning((byte) 9) || super.isBusy())
        {
            return true;
        }
        return false;
    }
}
