// Counts blocks of colour 9 for which the board reports a path to the chosen row; the goal is met when the count equals threshold.
public final class StatusPanel extends TetrisPlayer
{
    public boolean flagged;
    public int pendingCount = -1;
    public int maxCount = -1;
    public int threshold = -1;

    public SavedDataScreen slotA;
    public SavedDataScreen slotB;
    
    public short rowIndex;
    public int timer;
    
    public StatusPanel() {
        resourceId = 851994;
        kind = 2;
    }

    /**
     * Returns false
     */
    public final boolean isTimed()
    {
        return false;
    }

    public final boolean isScored()
    {
        return false;
    }
    
    public final byte getType()
    {
        return 8;
    }
    
    public final void unload()
    {
        releaseSlots();
        super.unload();
    }
    
    public final void onTick()
    {
        super.onTick();
        if (finished && timer <= 20)
        {
            script.advance();
        }
    }
    
    public final void updateFinished()
    {
        finished = flagged;
    }
    
    public final boolean hasGoal()
    {
        return true;
    }
    
    public final void checkGoal()
    {
        if (countReady())
        {
            flagged = true;
        }
    }
    
    public final int getGoalType()
    {
        return 2;
    }

    public final int getTitleId()
    {
        return 42;
    }
    
    public final int getDescriptionId()
    {
        return 43;
    }
    
    public final int getHintId()
    {
        return 44;
    }
    
    public final void reset()
    {
        super.reset();
        setCounters(maxCount,pendingCount,threshold,(byte) 9);
        rowIndex = RandomUtil.randomShort((short) 0, (short) 9);
    }

    private void releaseSlots()
    {
        if (slotA != null)
        {
            slotA.setParent((SpriteGroup2) null);
            slotA = null;
        }
        if (slotB != null)
        {
            slotB.setParent((SpriteGroup2) null);
            slotB = null;
        }
    }
    
    public final void load()
    {
        super.load();
        DataReader dr = resource.holder;
        this.setRecordSize(7);
        
        pendingCount = dr.readInt(4 + 7 * recordStride);
        maxCount = dr.readInt(5 + 7 * recordStride);
        threshold = dr.readInt(6 + 7 * recordStride);
        slotA = SavedDataScreen.asSavedDataScreen(dr.getObject(36));
        slotB = SavedDataScreen.asSavedDataScreen(dr.getObject(35));
    }
    
    public final void attach(BattleScreen screen)
    {
        super.attach(screen);
        int offset = 56 + rowIndex * 13;
        slotA.setPosition((short)offset, slotA.y);
        slotB.setPosition((short)(offset - 1), slotB.y);
        
        layer.add(slotB,(byte) 8);
        layer.add(slotA,(byte) 8);
    }
    
    public final void restart()
    {
        super.restart();
    }
    
    private boolean countReady()
    {
        int threshold = 0;
        
        for (Piece block = (Block)board.pieces.first();
                block != null;
                block = (Block) block.next)
        {
            if (block.getColor() == 9 && !block.frozen)
            {
                int targetX = block.posX;
                int targetY = block.posY;
                
                if (Board.hasPieceInColumn(board.findPathTo(targetX,targetY,rowIndex,39)))
                {
                    block.frozen = true;
                    threshold++;
                }
            }
            else if (block.frozen)
            {
                threshold++;
            }
        }
        
        return (threshold == this.threshold) ? true : false;
    }
}
