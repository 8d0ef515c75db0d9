public final class LevelScreen3 extends TetrisPlayer
{
    public LevelScreen3()
    {
        blocks = null;
        cellSprites = null;
        levelCount = -1;
        startIndex = -1;
        levelIndex = -1;
        blockCount = -1;
        themeId = 0x128025;
        spawnMode = 2;
    }

    public final void releaseResources()
    {
        if(input.isSet((byte)7) && input.isActive((byte)7))
            stopEffect();
        if(animator != null)
            animator.stop((byte)7);
        if(animator != null)
        {
            animator.stop((byte)17);
            animator.stop((byte)18);
        }
        if(blocks != null)
        {
            for(int i = 0; i < blockCount; i++)
                if(blocks[i] != null)
                {
                    blocks[i].setParent((SpriteGroup2)null);
                    blocks[i] = null;
                }

            blocks = null;
        }
        if(cellSprites != null)
        {
            for(int j = 0; j < 10; j++)
                if(cellSprites[j] != null)
                {
                    cellSprites[j].setParent((SpriteGroup2)null);
                    cellSprites[j] = null;
                }

        }
        cellSprites = null;
        super.releaseResources();
    }

    public final byte getKind()
    {
        return 2;
    }

    private void countFreeSlots()
    {
        int i = 0;
        for(int j = 0; j < 10; j++)
            if(!board.isOccupied(j, 39))
                i++;
        blockCount = i;
    }

    private void spawnBlocks()
    {
        DataReader reader = resource.reader;
        SpriteFrames frames = SpriteFrames.castFrom(reader.getObject(37));
        blocks = new ScrollingMap[blockCount];
        int i = 0;
        for(int j = 0; j < blockCount; j++)
        {
            // skip occupied columns
            for(; board.isOccupied(i, 39); i++) { }
            blocks[j] = new ScrollingMap();
            blocks[j].setPosition((short)(i * 13 + 4), (short)274);
            i++;
            blocks[j].setFrames(frames);
            soundPlayer.add(blocks[j], (byte)0);
        }

        animator.prepare((byte)17, 1000, blockCount);
        boolean flag = true;
        short evenPath[] = Interpolator.toShortArray(reader.getObject(35));
        short oddPath[] = Interpolator.toShortArray(reader.getObject(36));
        for(int k = 0; k < blockCount; k++)
        {
            short path[] = flag ? evenPath : oddPath;
            flag = !flag;
            animator.add((byte)17, blocks[k], path, 7, 0, 0x7fff);
        }

        input.begin((byte)17);
    }

    private void spawnSprites()
    {
        animator.prepare((byte)18, 1500, 10);
        cellSprites = new ShapeMenu[10];
        int i = 0;
        SpriteFrames frames = ShapeMenu.shapeFor((byte)36);
        for(int j = 0; j < 10; j++)
        {
            BoardCell cell = board.getColumn(39).cellAt(j);
            if(cell == null || cell.kind == 8)
                continue;
            levelData = Interpolator.toShortArray(resource.reader.getObject(38));
            ShapeMenu sprite = new ShapeMenu();
            sprite.select((byte)36, frames);
            sprite.setMode(2);
            soundPlayer.add(sprite, (byte)4);
            sprite.setPosition(cell.sprite.x, cell.sprite.z);
            animator.add((byte)18, sprite, levelData, 5, 0, 1500);
            cellSprites[i++] = sprite;
        }

        input.begin((byte)18);
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final void updateFinished()
    {
        byte mode = getMode();
        if(mode == 5)
        {
            for(BoardCell cell = TileSlot.mark(); cell != null; cell = cell.next)
            {
                if(cell.row != 39)
                    continue;
                finished = true;
                return;
            }

        } else
        if(mode == 9)
        {
            boolean flag;
            if(!board.hasPieceInColumn(39) && board.getColumn(39).isEmpty())
                flag = false;
            else
                flag = true;
            finished = flag;
        }
    }

    public final void updateLogic(int i, int j)
    {
        if(input.hasFinished((byte)7))
            stopEffect();
        if(input.hasFinished((byte)18))
        {
            input.reset((byte)18);
            animator.stop((byte)18);
        }
        updateBlocks();
        if(!isBusy())
            super.updateLogic(i, j);
    }

    public final int getSection()
    {
        return 13;
    }

    public final int getTitleId()
    {
        return 86;
    }

    public final int getHintId()
    {
        return 87;
    }

    public final int getLabelId()
    {
        return 88;
    }

    public final boolean isSkippable()
    {
        return false;
    }

    private void updateBlocks()
    {
        if(isCleared() || input.isActive((byte)7))
        {
            if(isSettled())
            {
                setLevelRange((short)startIndex, (short)levelIndex);
                if(remainingLevels == 0)
                {
                    countFreeSlots();
                    spawnBlocks();
                }
            }
        } else
        {
            animator.stop((byte)7);
        }
    }

    public final boolean isVisible()
    {
        return true;
    }

    public final boolean canProceed()
    {
        return super.canProceed() && !isBusy() && !isCleared();
    }

    public final void onEnter()
    {
        updateFinished();
        super.onEnter();
    }

    public final void onStarted()
    {
        super.onStarted();
        markRow(39);
        byte mode = getMode();
        if(mode != 1 && mode != 2 && mode != 10)
            spawnBlocks();
    }

    public final void onAfterLoad()
    {
        super.onAfterLoad();
        remainingLevels = levelCount;
    }

    public final void onTimeout()
    {
        updateFinished();
        if(finished)
        {
            actionState = 7;
            changeState((byte)10);
        }
    }

    public final void loadLayout()
    {
        super.loadLayout();
        DataReader reader = resource.reader;
        setFieldCount(7);
        startIndex = reader.getInt(4 + 7 * recordStride);
        levelIndex = reader.getInt(5 + 7 * recordStride);
        levelCount = reader.getInt(6 + 7 * recordStride);
    }

    public final boolean isBusy()
    {
        return super.isBusy() || input.isActive((byte)7) || input.isActive((byte)18);
    }

    public final void onMessage(BattleScreen messagePanel)
    {
        super.onMessage(messagePanel);
        animator.prepare((byte)7, 200, 10);
    }

    public final void onLayoutReady()
    {
        spawnSprites();
    }

    public int levelIndex;
    public int levelCount;
    public ShapeMenu cellSprites[];
    public ScrollingMap blocks[] = null;
    public int blockCount;
    public int startIndex;
    public short levelData[];

}
