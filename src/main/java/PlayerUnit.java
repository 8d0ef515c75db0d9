/**
 * A TetrisPlayer variant of game type 7 in which an index named column climbs through board rows
 * over time and is pushed back by line clears, scoring and locks. update counts the timer down and
 * raises column by one each interval, up to 39. shiftColumn lowers column, never below
 * floorColumn, and reloads the timer. A marked cell in the row at column sets endReason 7 at turn
 * start and clears goalMet. Lock flashes animate marked rows from column downward in tile slot 21,
 * which isAnimating and update track.
 */
public final class PlayerUnit extends TetrisPlayer
{
    public PlayerUnit()
    {
        // -1 marks each tuning value as unset until load reads it.
        this.floorColumn = -1;
        this.interval = -1;
        this.pendingDrop = -1;
        this.pendingShift = -1;
        this.dropRate = -1;
        this.timer = -1;
        this.column = -1;
        this.themeId = 1015839;
        this.spawnMode = 1;
    }

    public final void dispose()
    {
        if (this.spriteGroup != null)
        {
            this.spriteGroup.setParent((SpriteGroup2)null);
            this.spriteGroup = null;
        }

        if (this.tileRenderer != null)
            this.tileRenderer.releaseSlot((byte)21);

        super.dispose();
    }

    public final byte getKind()
    {
        return 0;
    }

    public final void updateReady()
    {
        super.updateReady();
        boolean can_drop;

        // The base result survives only when the row at column has no marked cell.
        if (!this.columnHasMarked() && this.goalMet)
            can_drop = true;
        else
            can_drop = false;

        this.goalMet = can_drop;
    }

    public final void update(int x, int y)
    {
        super.update(x, y);

        if (this.isRunning())
        {
            // y is subtracted each running update. Example: with interval 300 and y 100, column
            // rises on every third update.
            this.timer -= y;

            // Column stops rising at 39, and the timer then keeps falling without effect.
            if ((this.timer <= 0) && (this.column < 39))
            {
                this.column++;
                this.updateSpritePos();
                this.timer = this.interval;
            }
        }

        // Once slot 21's animation finishes, the slot is destroyed and the renderer's copy
        // flushed.
        if (this.slotTable.isFinished((byte)21))
        {
            this.slotTable.destroySlot((byte)21);
            this.tileRenderer.flushSlot((byte)21);
        }
    }

    public final int GetGameType()
    {
        return 7;
    }

    public final int getTitleId()
    {
        return 62;
    }

    public final int getHintId()
    {
        return 63;
    }

    public final int getLabelId()
    {
        return 64;
    }

    public final boolean isStandard()
    {
        return false;
    }

    public final boolean hasAbility()
    {
        return true;
    }

    public final void onTurnStart()
    {
        this.updateSpritePos();
        this.updateReady();

        if (this.columnHasMarked())
            this.endReason = 7;

        super.onTurnStart();
    }

    public final void onLinesCleared()
    {
        super.onLinesCleared();
        this.shiftColumn(this.pendingShift);
    }

    public final void onScored()
    {
        // Example: dropRate 2 with 3 lines cleared shifts column back by 6.
        this.shiftColumn(this.dropRate * this.linesCleared);
        super.onScored();
    }

    private boolean columnHasMarked()
    {
        // getRow is indexed by column, so column names a board row here; cells 0 to 9 are checked.
        SlotSet col = this.board.getRow(this.column);

        for (int i = 0; i < 10; i++)
            if (col.isMarked(i))
                return true;

        return false;
    }

    private void updateSpritePos()
    {
        // Example: column 20 gives 61 + 1 * 13 = 74 and column 19 gives 61, so each step moves the
        // second coordinate by 13.
        int x_offset = 61 + ((this.column - 20) + 1) * 13;
        this.spriteGroup.setPosition((short)52, (short)x_offset);
    }

    private void shiftColumn(int amount)
    {
        // Zero or negative amounts leave column and timer alone, and larger ones clamp at
        // floorColumn.
        if (amount > 0)
        {
            this.column -= amount;
            this.timer = this.interval;

            if (this.column < this.floorColumn)
                this.column = this.floorColumn;
        }
    }

    public final void HandleLock(boolean showEffect)
    {
        super.HandleLock(showEffect);
        this.shiftColumn(this.pendingDrop);
    }

    public final void onEnter()
    {
        super.onEnter();
        // Each entry starts column at floorColumn.
        this.column = this.floorColumn;
    }

    public final void load()
    {
        super.load();

        DataReader reader = this.resource.holder;
        this.setRecordSize(9);

        // Each variant has a record of 9 ints, with these fields at 4 to 8. Example: variant 1
        // reads floorColumn at 13 and the speed at 17.
        this.floorColumn = reader.getInt(4 + 9 * this.variant);
        this.pendingDrop = reader.getInt(5 + 9 * this.variant);
        this.pendingShift = reader.getInt(6 + 9 * this.variant);
        this.dropRate = reader.getInt(7 + 9 * this.variant);
        this.interval = TetrisPlayer.GetSpeed(reader.getInt(8 + 9 * this.variant));
        this.timer = this.interval;
        this.spriteGroup = SpriteGroup2.fromObject(reader.get(45));
    }

    public final void attach(BattleScreen game)
    {
        super.attach(game);
        this.sprites.bindSprite(this.spriteGroup, (byte)8);
        this.updateSpritePos();
        this.tileRenderer.allocSlot((byte)21, 1950, 200);
    }

    public final boolean isAnimating()
    {
        if (!this.slotTable.isVisible((byte)21) && !super.isAnimating())
            return false;
        else
            return true;
    }

    public final void ShowLockFlash()
    {
        super.ShowLockFlash();
        TileSlot holder = ObjectCache.acquire(1343529);
        short[] durations = Interpolator.toShortArray(holder.holder.get(0));
        SpriteFrames anim_map = ShapeMenu.shapeFor((byte)35);
        boolean found = false;

        // Walks from column downward. Each row at 20 or above that has marked cells gets sprite 35
        // on those cells and an animation in slot 21. The first such row without marked cells ends
        // the walk, and rows below 20 are skipped.
        for (int col = this.column; col >= 0; col--)
        {
            if (col >= 20)
            {
                SlotSet slot = this.board.getRow(col);
                boolean column_found = false;

                for (int idx = 0; idx < 10; idx++)
                {
                    if (slot.isMarked(idx))
                    {
                        BoardCell cell = slot.getSlot(idx);
                        cell.setSprite((byte)35, anim_map);
                        this.tileRenderer.scheduleMain((byte)21, cell.sprite, durations, 0, 1950);
                        found = true;
                        column_found = true;
                    }
                }

                if (!column_found)
                    break;
            }
        }

        // The cached holder is returned once the durations have been taken from it.
        ObjectCache.release(holder);

        // Slot 21 is shown only if some cell was scheduled.
        if (found)
            this.slotTable.showSlotFully((byte)21);

    }

    public int column;
    public int timer;
    public int pendingShift;
    public int interval;
    public int floorColumn;
    public int pendingDrop;
    public SpriteGroup2 spriteGroup;
    public int dropRate;
}
