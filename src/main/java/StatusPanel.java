// Counts blocks of colour 9 for which the board reports a path to the chosen row; the goal is met when the count equals threshold.
public final class StatusPanel extends TetrisPlayer
{
    /**
     * Set by evaluate once countReady succeeds and copied into goalMet by updateReady; nothing in
     * this class clears it.
     */
    public boolean flagged;
    /**
     * The three counts stay -1 until load reads them for the current variant.
     */
    public int pendingCount = -1;
    public int maxCount = -1;
    /**
     * countReady must reach exactly this many counted blocks.
     */
    public int threshold = -1;

    public SavedDataScreen slotA;
    public SavedDataScreen slotB;
    
    /**
     * Drawn with randomShort(0, 9) on entry; it is the path target and also places the two
     * markers.
     */
    public short rowIndex;
    public int timer;
    
    public StatusPanel() {
        themeId = 851994;
        spawnMode = 2;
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
    
    public final byte getKind()
    {
        return 8;
    }
    
    public final void dispose()
    {
        releaseSlots();
        super.dispose();
    }
    
    public final void OnResults()
    {
        super.OnResults();
        // Completion also needs timer at most 20.
        if (goalMet && timer <= 20)
        {
            results.onComplete();
        }
    }
    
    public final void updateReady()
    {
        goalMet = flagged;
    }
    
    public final boolean hasGoal()
    {
        return true;
    }
    
    public final void evaluate()
    {
        if (countReady())
        {
            flagged = true;
        }
        super.evaluate();
    }
    
    public final int GetGameType()
    {
        return 2;
    }

    public final int getTitleId()
    {
        return 42;
    }
    
    public final int getHintId()
    {
        return 43;
    }
    
    public final int getLabelId()
    {
        return 44;
    }
    
    public final void onEnter()
    {
        super.onEnter();
        // Passes maxCount, pendingCount, threshold and colour 9 to the scatter before the target
        // row is drawn.
        ScatterPieces(maxCount,pendingCount,threshold,(byte) 9);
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
        
        // Each variant owns a 7-int record, so variant 1 reads indices 11, 12 and 13.
        pendingCount = dr.getInt(4 + 7 * variant);
        maxCount = dr.getInt(5 + 7 * variant);
        threshold = dr.getInt(6 + 7 * variant);
        slotA = SavedDataScreen.asSavedDataScreen(dr.get(36));
        slotB = SavedDataScreen.asSavedDataScreen(dr.get(35));
    }
    
    public final void attach(BattleScreen screen)
    {
        super.attach(screen);
        // Markers move 13 units per row from 56; row 3 puts slotA at 95 and slotB at 94.
        int offset = 56 + rowIndex * 13;
        slotA.setPosition((short)offset, slotA.posY);
        slotB.setPosition((short)(offset - 1), slotB.posY);
        
        sprites.bindSprite(slotB,(byte) 8);
        sprites.bindSprite(slotA,(byte) 8);
    }
    
    public final void restart()
    {
        super.restart();
    }
    
    /**
     * Walks the locked pieces; an unfrozen colour-9 block becomes frozen when Board.hasParent
     * accepts findPathTo toward rowIndex, and every frozen block counts on each pass, so the count
     * only grows while blocks stay in the list. The local threshold is the running count, not the
     * field.
     */
    private boolean countReady()
    {
        int threshold = 0;
        
        for (Piece block = (Block)board.lockedPieces.first();
                block != null;
                block = (Block) block.otherPiece)
        {
            if (block.getColor() == 9 && !block.frozen)
            {
                int targetX = block.posX;
                int targetY = block.posY;
                
                if (Board.hasParent(board.findPathTo(targetX,targetY,rowIndex,39)))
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
        
        // Requires the count to equal the field exactly.
        return (threshold == this.threshold) ? true : false;
    }
}
