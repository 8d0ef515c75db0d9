/**
 * A TetrisPlayer variant of game type 3 that scatters count pieces on entry and counts each
 * piece's drops. shouldRemove, called for grounded cells, bumps the owner's drop counter and sets
 * its type by step. When the counter reaches threshold, the piece is counted as completed and
 * frozen. Each piece has one left and one right ScrollingMap, which play in slots 9 and 14, while
 * the completion effect plays in slot 13. update starts slot 13 after slot 6 finishes, and when 13
 * ends, resetMarkedCells turns frozen pieces back into plain cells. goalMet holds once completed
 * reaches total.
 */
public final class SegmentedUnit extends TetrisPlayer
{
    public SegmentedUnit()
    {
        // -1 marks each value as unset until load reads it.
        this.startCol = -1;
        this.startRow = -1;
        this.count = -1;
        this.total = -1;
        this.threshold = -1;
        this.themeId = 884763;
        this.spawnMode = 2;
    }

    public final void dispose()
    {
        for (int i = 0; i < this.count; i++)
        {
            if (this.leftMaps[i] != null)
            {
                this.leftMaps[i].setParent((SpriteGroup2)null);
                this.leftMaps[i] = null;
            }

            if (this.rightMaps[i] != null)
            {
                this.rightMaps[i].setParent((SpriteGroup2)null);
                this.rightMaps[i] = null;
            }
        }

        // Slots are released only when a renderer was attached.
        if (this.tileRenderer != null)
        {
            this.tileRenderer.releaseSlot((byte)9);
            this.tileRenderer.releaseSlot((byte)14);
            this.tileRenderer.releaseSlot((byte)13);
        }

        this.tableA = null;
        this.tableB = null;
        super.dispose();
    }

    public final byte getKind()
    {
        return 9;
    }

    public final void ResetPlayerBuffer()
    {
        this.leftMaps = null;
        this.rightMaps = null;
        super.ResetPlayerBuffer();
    }

    public final void updateReady()
    {
        boolean is_charged;

        if (this.remaining() <= 0)
            is_charged = true;
        else
            is_charged = false;

        this.goalMet = is_charged;
    }

    public final boolean shouldRemove(BoardCell cell)
    {
        int count = 0;

        // count ends as the owner's position in lockedPieces, the same index syncSprites uses for
        // that piece's maps.
        for (Piece p = this.board.lockedPieces.first(); (p != null) && (p != cell.owner); p = p.otherPiece)
            count++;

        Piece owner = cell.owner;
        int idx = owner.dropCounter + 1;

        // Example with threshold 3: the first two drops store the counter and set type 26, 27 or
        // 28 by FindStep level, or -1 for any other level, and the third drop completes the piece.
        if (idx != this.threshold)
        {
            owner.dropCounter = idx;
            int level = this.FindStep(idx);
            byte type = -1;

            switch (level)
            {
                case 0:
                    type = 26;
                    break;

                case 1:
                    type = 27;
                    break;

                case 2:
                    type = 28;
                    break;

                default:
                    break;
            }

            owner.setType(type);
            this.animateSlot(count);
        }
        else
        {
            // The completing drop is not stored in dropCounter. Instead the piece is frozen with
            // type 28, and its sprite plays the slot 13 effect.
            this.completed++;
            ShapeMenu block_cell = owner.getBlocks().sprite;
            owner.setType((byte)28);
            owner.frozen = true;
            this.animateSlot(count);
            this.playEffect(block_cell);
        }

        // The result is always false, so SlotSet keeps the cell.
        return false;
    }

    public final boolean IsLanding()
    {
        return true;
    }

    public final void update(int frame_count, int ticks)
    {
        // onScored starts slots 9 and 14 together, and both are torn down together once 9
        // finishes.
        if (this.slotTable.isFinished((byte)9))
        {
            this.slotTable.destroySlot((byte)9);
            this.slotTable.destroySlot((byte)14);
            this.tileRenderer.flushSlot((byte)9);
            this.tileRenderer.flushSlot((byte)14);
        }

        // The slot 13 effect waits for slot 6 to finish. On a later update, once 13 finishes,
        // frozen pieces are reset.
        if (this.pendingReset && this.slotTable.isFinished((byte)6))
        {
            this.pendingReset = false;
            this.slotTable.showSlotFully((byte)13);
        }
        else if (this.slotTable.isFinished((byte)13))
        {
            this.slotTable.destroySlot((byte)13);
            this.tileRenderer.flushSlot((byte)13);
            this.resetMarkedCells();
        }

        super.update(frame_count, ticks);
    }

    public final int GetGameType()
    {
        return 3;
    }

    public final int getTitleId()
    {
        return 46;
    }

    public final int getHintId()
    {
        return 47;
    }

    public final int getLabelId()
    {
        return 48;
    }

    private void syncSprites()
    {
        int idx = 0;

        for (Piece p = this.board.lockedPieces.first(); p != null; p = p.otherPiece)
        {
            Cell cell = p.getBlocks().sprite;
            this.sprites.bindSprite(this.leftMaps[idx], (byte)8);
            // Example: a cell at (10, 20) puts the left map at (56, 78) and the right map at (60,
            // 95).
            short bg_x = (short)(50 + cell.posX - 4);
            short bg_y = (short)(62 + cell.posY - 4);
            this.leftMaps[idx].setPosition(bg_x, bg_y);
            this.sprites.bindSprite(this.rightMaps[idx], (byte)8);
            short fg_x = (short)(50 + cell.posX);
            short fg_y = (short)(75 + cell.posY);
            this.rightMaps[idx].setPosition(fg_x, fg_y);
            idx++;
        }
    }

    private void animateSlot(int idx)
    {
        // Left maps play with tableA and 350 in slot 9, and right maps with tableB and 500 in slot
        // 14.
        this.tileRenderer.scheduleEffect((byte)9, this.leftMaps[idx], this.tableA, 7, 0, 350);
        this.tileRenderer.scheduleEffect((byte)14, this.rightMaps[idx], this.tableB, 7, 0, 500);
    }

    private void playEffect(ShapeMenu menu)
    {
        short[] times = Interpolator.toShortArray(this.resource.holder.get(42));
        this.tileRenderer.scheduleEffect((byte)13, menu, times, 7, 0, 500);
        this.pendingReset = true;
    }

    private int remaining()
    {
        // The result is never negative. Example: total 5 with completed 7 gives 0.
        return RandomUtil.maxInt(0, this.total - this.completed);
    }

    public final boolean isStandard()
    {
        return false;
    }

    private void resetMarkedCells()
    {
        for (Piece p = this.board.lockedPieces.first(); p != null; p = p.otherPiece)
        {
            if (p.frozen)
            {
                // Each frozen piece returns to frame 0, kind 15, type 1 and layer 1, and its cell
                // is written back to the board.
                p.frozen = false;
                p.getBlocks().sprite.select(0);
                p.getBlocks().setKind((byte)15);
                p.type = 1;
                this.sprites.bindSprite(p.getBlocks().sprite, (byte)1);
                this.board.setCell(p.posY, p.posX);
            }
        }
    }

    public final boolean hasAbility()
    {
        return true;
    }

    public final void onTurnStart()
    {
        super.onTurnStart();

        // results.onComplete fires when two or more pieces have completed since the previous turn
        // start.
        if (this.completed - this.lastCount >= 2)
            this.results.onComplete();

        this.lastCount = this.completed;
    }

    public final void onScored()
    {
        this.slotTable.showSlotFully((byte)9);
        this.slotTable.showSlotFully((byte)14);
    }

    public final void onEnter()
    {
        super.onEnter();
        // The map arrays are allocated here with count entries and attach fills them, so attach
        // needs onEnter first.
        this.ScatterPieces(this.startRow, this.startCol, this.count, (byte)11);
        this.BuildStepTable(this.threshold - 1, 3);
        this.leftMaps = new ScrollingMap[this.count];
        this.rightMaps = new ScrollingMap[this.count];
    }

    public final void load()
    {
        super.load();

        DataReader reader = this.resource.holder;
        this.setRecordSize(8);

        // Each variant has a record of 8 ints, with these fields at 4 to 7. Example: variant 2
        // reads count at 22. total starts equal to count.
        this.startCol = reader.getInt(4 + 8 * this.variant);
        this.startRow = reader.getInt(5 + 8 * this.variant);
        this.count = reader.getInt(6 + 8 * this.variant);
        this.threshold = reader.getInt(7 + 8 * this.variant);
        this.total = this.count;
    }

    public final void attach(BattleScreen game)
    {
        super.attach(game);

        TileSlot holder = ObjectCache.acquire(1376298);
        DataReader holder_src = holder.holder;
        DataReader gm_data = this.resource.holder;
        // Each slot has room for one entry per piece.
        this.tileRenderer.allocSlot((byte)9, 650, this.count);
        this.tileRenderer.allocSlot((byte)14, 650, this.count);
        this.tileRenderer.allocSlot((byte)13, 500, this.count);
        // Right maps use frames 41 and table 40 from the game data. Left maps use frames 2 and
        // table 0 from the cached holder, which is released after syncSprites.
        SpriteFrames anim = SpriteFrames.castFrom(gm_data.get(41));
        this.tableB = Interpolator.toShortArray(gm_data.get(40));
        SpriteFrames bg_anim = SpriteFrames.castFrom(holder_src.get(2));
        this.tableA = Interpolator.toShortArray(holder_src.get(0));

        for (int i = 0; i < this.count; i++)
        {
            this.leftMaps[i] = new ScrollingMap();
            this.leftMaps[i].setMap(bg_anim);
            this.rightMaps[i] = new ScrollingMap();
            this.rightMaps[i].setMap(anim);
        }

        this.syncSprites();
        ObjectCache.release(holder);
    }

    public final boolean isAnimating()
    {
        if (!this.slotTable.isVisible((byte)9) && !this.slotTable.isVisible((byte)14) && !this.slotTable.isVisible((byte)13) && !super.isAnimating())
            return false;
        else
            return true;
    }

    public int startCol;
    public int startRow;
    public int count;
    public boolean pendingReset;
    public int total;
    public int threshold;
    public ScrollingMap[] leftMaps = null;
    public ScrollingMap[] rightMaps = null;
    public short[] tableA;
    public short[] tableB;
    public int lastCount;
    public int completed;
}
