/**
 * Game mode in which each falling piece carries a value that drops while it falls and is added to
 * a running total when it locks; the goal is met once that total reaches maxLevel. load reads four
 * settings per variant, prepare builds the step table and five band thresholds, and attach gives
 * the first queued piece its value and builds two interpolator states. onMovedDown counts cooldown
 * down and then lowers the piece's value, OnBeforeLock adds the value to elapsed, and evaluate
 * retypes settled pieces by the band elapsed now falls in.
 */
public final class DropSpeed extends TetrisPlayer {
    /**
     * Interpolator states built in attach, passed to BuildPaths and renderPieceWith on each lock,
     * and dropped in dispose.
     */
    public short pieceArrayA[], pieceArrayB[];
    /**
     * pending is the starting value for the first queued piece and for BuildStepTable; startSpeed
     * is the cooldown each turn starts with; thresholds holds four computed band limits followed
     * by maxLevel.
     */
    public int pending, startSpeed, cooldown, baseSpeed, elapsed, currentLevel, maxLevel, thresholds[];
    {
        thresholds = new int[5];
        pending = -1;
        // -1 marks these as unset until load reads them.
        startSpeed = baseSpeed = cooldown = maxLevel = -1;
        themeId = 950301;
        spawnMode = 2;
    }
    public final void dispose()
    {
        pieceArrayB = pieceArrayA = null;
        super.dispose();
    }
    public final byte getKind()
    {
        return 3;
    }
    
    public final int GetGameType()
    {
        return 5;
    }
    public final int getTitleId()
    {
        return 54;
    }
    public final int getHintId()
    {
        return 55;
    }
    public final int getLabelId()
    {
        return 56;
    }
    public final void HandleLock(boolean flag)
    {
       if(slotTable.isVisible((byte)19)) return; // the last drop's flash still runs (a second FIRE): its panels are not freed yet
       tileRenderer.scheduleFlash(cellShapes, sprites);
       BuildPaths(dropDistance, 300, pieceArrayB, pieceArrayA);
       tileRenderer.renderPieceWith(currentPiece, dropDistance, pieceArrayB, pieceArrayA);
            // Showing slot 19 here is what the visibility check at the start of this method tests
            // on the next lock.
            slotTable.showSlotFully((byte)19);
    }
    public final void restart()
    {
        resetCooldown();
        super.restart();
    }
    public final void updateReady()
    {
        // Example: with maxLevel 100, an elapsed total of 100 already meets the goal.
        goalMet = elapsed >= maxLevel;
    }
    public final byte PieceKind(Piece be)
    {
        return be.getBlocks().getSpriteKind();
    }
    public final boolean isTimed()
    {
        return false;
    }
    public final int getProgressIcon()
    {
        return 12;
    }
    public final int getProgress()
    {
        return elapsed;
    }
    public final boolean hasProgress()
    {
        return true;
    }
    public final int getProgressMax()
    {
        return maxLevel;
    }
    /**
     * Called from restart and onTurnStart, so each turn begins with startSpeed steps before the
     * value first drops.
     */
    private void resetCooldown()
    {
        cooldown = startSpeed;
    }
    /**
     * The raw value is stored on the piece, but its sprite type and the panel state both come from
     * FindStep of that value mapped through toDirection.
     */
    private void applyDirection(Piece pc, int direction)
    {
        pc.value = direction;
        byte val = toDirection(FindStep(direction));
        pc.setType(val);
        tileRenderer.setPanelState(val);
    }
    /**
     * Maps step indices 0 to 4 to sprite types 1, 0, 3, 2 and 6, so index 2 gives 3; any other
     * index gives -1.
     */
    private byte toDirection(int i)
    {
        byte val2 = -1;
        switch(i)
        {
            default:
                break;
            case 0:
                val2 = 1;
                break;
            case 1:
                val2 = 0;
                break;
            case 2:
                val2 = 3;
                break;

            case 3:
                val2 = 2;
                break;

            case 4:
                val2 = 6;
                break;
        }
        return val2;
    }
    private void applyMapping()
    {
        currentPiece.value = FindStep(currentPiece.value);
    }
    /**
     * Walks the falling pieces through otherPiece and, for each settled one whose value differs
     * from the current band, stores the band index as its value and retypes it.
     */
    private void refreshLevel()
    {
        currentLevel = findThresholdIndex();
        Piece p = board.fallingPieces.first();
        if(currentLevel >= 0 && currentLevel < 5)
        {
            while(p != null) 
                {
                    if(p.settled && p.value != currentLevel)
                        {
                            p.value = currentLevel;
                            p.setType(toDirection(currentLevel));
                        }
                    p = p.otherPiece;
                }
        }
        
    }
    private void computeThresholds()
    {
        // thresholds for the first four levels in fixed point, the last one is maxLevel
        int limit = FixedMath.wrap(maxLevel);
        // base1 is FixedMath.log of 5 divided through divShift by the wrapped maxLevel; threshold
        // i is then FixedMath.power of (i+1) times base1, shifted right by 16 to a whole number.
        int base1 = FixedMath.log(16, FixedMath.divShift(FixedMath.wrap(5), 16, limit));
            for(int i = 0; i < 4; i++)
            {
                int idx = i + 1;
                thresholds[i] = FixedMath.shiftRight(16, FixedMath.power(16, FixedMath.mulInt(idx, base1)));
            }
            thresholds[4] = maxLevel;
    }
    public final void onTurnStart()
    {
        applyDirection(pieces.getSlot(0), pending);
        resetCooldown();
    }
    /**
     * Returns the first band whose threshold elapsed does not exceed, or 4 past all four; with
     * thresholds 3, 9, 27 and 81, an elapsed total of 10 passes 3 and 9 and returns 2.
     */
    private int findThresholdIndex()
    {
        for(int i = 0; i < 4; i++)
            {
                if(elapsed > thresholds[i])
                    continue;
                return i;
            }

        return 4;
    }
    public final void evaluate()
    {
        // Bands are refreshed before the base evaluation, so it sees the updated piece types.
        refreshLevel();
        super.evaluate();
    }
    public final void OnBeforeLock()
    {
        // The raw value is added before applyMapping replaces it with its FindStep result.
        elapsed += currentPiece.value;
        applyMapping();
    }
    public final void onMovedDown()
    {
        // cooldown is not reset here, so once it reaches zero every further step down lowers the
        // value again until the next onTurnStart or restart.
        cooldown--;
        if(cooldown <= 0)
        {
            // Passes the value minus baseSpeed, bounded against 0 through RandomUtil.maxInt.
            applyDirection(currentPiece, RandomUtil.maxInt(0, currentPiece.value - baseSpeed));
            if(ghostPiece != null)
                {
                    // The ghost takes the current piece's sprite kind plus 7.
                    byte direction = (byte)(currentPiece.getBlocks().getSpriteKind() + 7);
                    ghostPiece.setType(direction);
                }
        }
    }
    public final void prepare()
    {
        super.prepare();
        // Needs pending and maxLevel from load, so load must run before prepare.
        BuildStepTable(pending, 5);
        computeThresholds();
    }
    public final void load()
    {
        super.load();
        DataReader reader = resource.holder;
        setRecordSize(8);
        // Each variant has an 8-entry record with its settings at offsets 4 to 7; for variant 2,
        // maxLevel is entry 20, baseSpeed 21, startSpeed 22 and pending 23.
        maxLevel = reader.getInt(4 + 8 * variant);
        pending = reader.getInt(7 + 8 * variant);
        baseSpeed = reader.getInt(5 + 8 * variant);
        startSpeed = reader.getInt(6 + 8 * variant);
    }
    public final void attach(BattleScreen ldw)
    {
        super.attach(ldw);
        applyDirection(pieces.getSlot(0), pending);
        pieceArrayB = Interpolator.createState((short)3, (byte)2, (byte)0, (byte)2);
        Interpolator.setDefault((short)0, pieceArrayB);
        Interpolator.setMode((byte)1, pieceArrayB);
        pieceArrayA = Interpolator.createState((short)3, (byte)2, (byte)0, (byte)2);
        Interpolator.setDefault((short)0, pieceArrayA);
        Interpolator.setMode((byte)1, pieceArrayA);
    }
}
