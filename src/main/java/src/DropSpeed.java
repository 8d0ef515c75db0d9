public final class DropSpeed extends TetrisPlayer {
    public short pieceArrayA[], pieceArrayB[];
    public int pending, startSpeed, cooldown, baseSpeed, elapsed, currentLevel, maxLevel, thresholds[];
    {
        thresholds = new int[5];
        pending = -1;
        startSpeed = baseSpeed = cooldown = maxLevel = -1;
        themeId = 950301;
        spawnMode = 2;
    }
    public final void dispose()
    {
        pieceArrayB = pieceArrayA = null;
        super.dispose();
    }
    public final byte getModeId()
    {
        return 3;
    }
    
    public final int getCategory()
    {
        return 5;
    }
    public final int getNameTextId()
    {
        return 54;
    }
    public final int getDescriptionTextId()
    {
        return 55;
    }
    public final int getHelpTextId()
    {
        return 56;
    }
    public final void start(boolean flag)
    {
       LocaleResolver.bind(grid, savedData);
       addAnimation(difficulty, 300, pieceArrayB, pieceArrayA);
       LocaleResolver.findSupported(currentPiece, difficulty, pieceArrayB, pieceArrayA);
            effects.trigger((byte)19);
    }
    public final void restart()
    {
        resetCooldown();
        super.restart();
    }
    public final void checkGoal()
    {
        goalReached = elapsed >= maxLevel;
    }
    public final byte colorOf(Piece be)
    {
        return be.getBlocks().getColor();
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
    private void resetCooldown()
    {
        cooldown = startSpeed;
    }
    private void applyDirection(Piece pc, int direction)
    {
        pc.value = direction;
        byte val = toDirection(mapIndex(direction));
        pc.setType(val);
        LocaleResolver.setSupported(val);
    }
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
        currentPiece.value = mapIndex(currentPiece.value);
    }
    private void refreshLevel()
    {
        currentLevel = findThresholdIndex();
        Piece p = board.pieceList.first();
        if(currentLevel >= 0 && currentLevel < 5)
        {
            while(p != null) 
                {
                    if(p.active && p.value != currentLevel)
                        {
                            p.value = currentLevel;
                            p.setType(toDirection(currentLevel));
                        }
                    p = p.next;
                }
        }
        
    }
    private void computeThresholds()
    {
        // thresholds for the first four levels in fixed point, the last one is maxLevel
        int limit = FixedMath.wrap(maxLevel);
        int base1 = FixedMath.invert(FixedMath.divide(FixedMath.wrap(5), 16, limit));
            for(int i = 0; i < 4; i++)
            {
                int idx = i + 1;
                thresholds[i] = FixedMath.round(16, FixedMath.scale(16, FixedMath.multiply(idx, base1)));
            }
            thresholds[4] = maxLevel;
    }
    public final void resetPieces()
    {
        applyDirection(pieces.getSlot(0), pending);
        super.resetPieces();
        resetCooldown();
    }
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
        refreshLevel();
    }
    public final void onPiecePlaced()
    {
        elapsed += currentPiece.value;
        applyMapping();
    }
    public final void onStep()
    {
        cooldown--;
        if(cooldown <= 0)
        {
            applyDirection(currentPiece, RandomUtil.maxInt(0, currentPiece.value - baseSpeed));
            if(cursor != null)
                {
                    byte direction = (byte)(currentPiece.getBlocks().getColor() + 7);
                    cursor.setType(direction);
                }
        }
    }
    public final void prepare()
    {
        super.prepare();
        spawnPieces(pending, 5);
        computeThresholds();
    }
    public final void load()
    {
        super.load();
        DataReader reader = resource.reader;
        setRecordSize(8);
        maxLevel = reader.readInt(4 + 8 * recordOffset);
        pending = reader.readInt(7 + 8 * recordOffset);
        baseSpeed = reader.readInt(5 + 8 * recordOffset);
        startSpeed = reader.readInt(6 + 8 * recordOffset);
    }
    public final void init(BattleScreen ldw)
    {
        super.init(ldw);
        applyDirection(pieces.getSlot(0), pending);
        pieceArrayB = Interpolator.createState((short)3, (byte)2, (byte)0, (byte)2);
        Interpolator.setDefault((short)0, pieceArrayB);
        Interpolator.setMode((byte)1, pieceArrayB);
        pieceArrayA = Interpolator.createState((short)3, (byte)2, (byte)0, (byte)2);
        Interpolator.setDefault((short)0, pieceArrayA);
        Interpolator.setMode((byte)1, pieceArrayA);
    }
}
