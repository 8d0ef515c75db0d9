/**
 * A TetrisPlayer mode whose goal depends on board row 39. load reads three ints per variant, and
 * onAfterLoad queues levelCount units of garbage, which updateBlocks feeds through TryAddGarbage
 * while garbage is pending or effect slot 7 is visible. When the pending count reaches zero, one
 * ScrollingMap is placed on each free column of row 39 and animated on slot 17. onLayoutReady adds
 * a ShapeMenu effect on slot 18 for each filled cell of that row. isBusy keeps the base update
 * waiting while slot 7 or 18 is visible, and updateReady sets goalMet from row 39's contents.
 */
public final class LevelScreen3 extends TetrisPlayer
{
    public LevelScreen3()
    {
        blocks = null;
        cellSprites = null;
        // -1 marks values not yet read by load or counted by countFreeSlots.
        levelCount = -1;
        startIndex = -1;
        levelIndex = -1;
        blockCount = -1;
        themeId = 0x128025;
        spawnMode = 2;
    }

    public final void dispose()
    {
        // A garbage effect still visible on slot 7 is passed to StartGarbageEffect before the slot
        // is released.
        if(slotTable.hasSlot((byte)7) && slotTable.isVisible((byte)7))
            StartGarbageEffect();
        if(tileRenderer != null)
            tileRenderer.releaseSlot((byte)7);
        if(tileRenderer != null)
        {
            tileRenderer.releaseSlot((byte)17);
            tileRenderer.releaseSlot((byte)18);
        }
        if(blocks != null)
        {
            // blocks was sized by blockCount, so this bound matches; each sprite is detached from
            // its parent before the reference is dropped.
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
            // cellSprites always has 10 entries, but spawnSprites fills only as many as there are
            // filled cells, so nulls are skipped.
            for(int j = 0; j < 10; j++)
                if(cellSprites[j] != null)
                {
                    cellSprites[j].setParent((SpriteGroup2)null);
                    cellSprites[j] = null;
                }

        }
        cellSprites = null;
        super.dispose();
    }

    public final byte getKind()
    {
        return 2;
    }

    private void countFreeSlots()
    {
        int i = 0;
        // Counts the cells of row 39, over columns 0 to 9, that are not occupied; with 7 occupied,
        // blockCount becomes 3.
        for(int j = 0; j < 10; j++)
            if(!board.isOccupied(j, 39))
                i++;
        blockCount = i;
    }

    private void spawnBlocks()
    {
        DataReader reader = resource.holder;
        SpriteFrames frames = SpriteFrames.castFrom(reader.get(37));
        blocks = new ScrollingMap[blockCount];
        int i = 0;
        for(int j = 0; j < blockCount; j++)
        {
            // skip occupied columns
            for(; board.isOccupied(i, 39); i++) { }
            blocks[j] = new ScrollingMap();
            // x is column * 13 + 4, so column 2 gives 30; every block sits at y 274.
            blocks[j].setPosition((short)(i * 13 + 4), (short)274);
            i++;
            blocks[j].setMap(frames);
            sprites.bindSprite(blocks[j], (byte)0);
        }

        tileRenderer.allocSlot((byte)17, 1000, blockCount);
        boolean flag = true;
        short evenPath[] = Interpolator.toShortArray(reader.get(35));
        short oddPath[] = Interpolator.toShortArray(reader.get(36));
        for(int k = 0; k < blockCount; k++)
        {
            // Paths alternate, so blocks 0, 2 and 4 follow resource 35 and blocks 1 and 3 follow
            // resource 36.
            short path[] = flag ? evenPath : oddPath;
            flag = !flag;
            tileRenderer.scheduleEffect((byte)17, blocks[k], path, 7, 0, 0x7fff);
        }

        slotTable.showSlotFully((byte)17);
    }

    private void spawnSprites()
    {
        tileRenderer.allocSlot((byte)18, 1500, 10);
        cellSprites = new ShapeMenu[10];
        int i = 0;
        SpriteFrames frames = ShapeMenu.shapeFor((byte)36);
        for(int j = 0; j < 10; j++)
        {
            BoardCell cell = board.getRow(39).getSlot(j);
            // Empty cells and cells of kind 8 get no sprite, and cellSprites is filled from index
            // 0 without gaps.
            if(cell == null || cell.kind == 8)
                continue;
            levelData = Interpolator.toShortArray(resource.holder.get(38));
            ShapeMenu sprite = new ShapeMenu();
            sprite.select((byte)36, frames);
            sprite.select(2);
            sprites.bindSprite(sprite, (byte)4);
            sprite.setPosition(cell.sprite.posX, cell.sprite.posY);
            tileRenderer.scheduleEffect((byte)18, sprite, levelData, 5, 0, 1500);
            cellSprites[i++] = sprite;
        }

        slotTable.showSlotFully((byte)18);
    }

    public final boolean isFinished()
    {
        return goalMet;
    }

    public final void updateReady()
    {
        byte mode = GetState();
        if(mode == 5)
        {
            // In state 5, any cell in row 39 sets goalMet; if there is none, goalMet keeps its
            // value.
            for(BoardCell cell = board.cells.head(); cell != null; cell = cell.next)
            {
                if(cell.row != 39)
                    continue;
                goalMet = true;
                return;
            }

        } else
        if(mode == 9)
        {
            boolean flag;
            // In state 9, goalMet is false only when row 39 holds something but no piece; any
            // other state leaves goalMet unchanged.
            if(!board.hasPieceInRow(39) && board.getRow(39).hasAny())
                flag = false;
            else
                flag = true;
            goalMet = flag;
        }
    }

    public final void update(int i, int j)
    {
        if(slotTable.isFinished((byte)7))
            StartGarbageEffect();
        // Slot 18 is destroyed and flushed once its effect finishes, which lets isBusy stop
        // reporting it.
        if(slotTable.isFinished((byte)18))
        {
            slotTable.destroySlot((byte)18);
            tileRenderer.flushSlot((byte)18);
        }
        updateBlocks();
        // The base update runs only when no effect slot or base activity is busy.
        if(!isBusy())
            super.update(i, j);
    }

    public final int GetGameType()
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
        if(HasPendingGarbage() || slotTable.isVisible((byte)7))
        {
            if(CanAddGarbage())
            {
                // Garbage is added from the startIndex and levelIndex read in load; when this add
                // empties the pending count, the free columns are counted and the blocks spawned.
                TryAddGarbage((short)startIndex, (short)levelIndex);
                if(pendingGarbage == 0)
                {
                    countFreeSlots();
                    spawnBlocks();
                }
            }
        } else
        {
            // With no garbage pending and slot 7 hidden, slot 7 is flushed.
            tileRenderer.flushSlot((byte)7);
        }
    }

    public final boolean hasTitle()
    {
        return true;
    }

    public final boolean canProceed()
    {
        return super.canProceed() && !isBusy() && !HasPendingGarbage();
    }

    public final void onEnter()
    {
        updateReady();
        super.onEnter();
    }

    public final void onStarted()
    {
        super.onStarted();
        FlashRow(39);
        byte mode = GetState();
        // Blocks are spawned at start except in states 1, 2 and 10.
        if(mode != 1 && mode != 2 && mode != 10)
            spawnBlocks();
    }

    public final void onAfterLoad()
    {
        super.onAfterLoad();
        // The levelCount read in load becomes the number of garbage units to add.
        pendingGarbage = levelCount;
    }

    public final void onTimeout()
    {
        updateReady();
        if(goalMet)
        {
            // Once the goal is met at timeout, the end reason is set to 7 before moving to state
            // 10.
            endReason = 7;
            ChangeState((byte)10);
        }
    }

    public final void load()
    {
        super.load();
        DataReader reader = resource.holder;
        setRecordSize(7);
        // Each variant has a 7-int record with fields at offsets 4 to 6, so variant 2 reads
        // indices 18, 19 and 20.
        startIndex = reader.getInt(4 + 7 * variant);
        levelIndex = reader.getInt(5 + 7 * variant);
        levelCount = reader.getInt(6 + 7 * variant);
    }

    public final boolean isBusy()
    {
        return super.isBusy() || slotTable.isVisible((byte)7) || slotTable.isVisible((byte)18);
    }

    public final void attach(BattleScreen messagePanel)
    {
        super.attach(messagePanel);
        // Slot 7 is allocated at attach time, before updateBlocks can schedule garbage effects on
        // it.
        tileRenderer.allocSlot((byte)7, 200, 10);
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
