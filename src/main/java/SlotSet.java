/**
 * Holds one board row of ten cells plus two bit masks, with bit n for column n. chainMask covers
 * cells whose owner is grounded and mainMask covers the rest. setSlot and removeSlot keep the
 * array and masks in step, while isMarked, isFull and hasAny read only the masks. updateSlots
 * removes cells unless the player keeps a grounded one, and moveSlot inserts a moved cell here and
 * clears its old column in the source row.
 */
public final class SlotSet
{
    public final void clearMoved()
    {
        // Only marked columns are touched, so empty entries are never dereferenced.
        for (int col = 0; col < 10; col++)
            if (isMarked(col))
                this.slots[col].owner.moved = false;
    }

    public SlotSet()
    {
        this.slots = new BoardCell[10];

        for (int col = 0; col < 10; col++)
            this.slots[col] = null;
    }

    public final void setSlot(int col, BoardCell cell)
    {
        this.slots[col] = cell;

        // The mask is chosen by isGrounded at insert time.
        if (cell.owner.isGrounded())
            this.chainMask = (short)(this.chainMask | (1 << col));
        else
            this.mainMask = (short)(this.mainMask | (1 << col));
    }

    public final void removeSlot(int col, byte flag)
    {
        if (this.slots[col] != null)
        {
            // A flag of -1 skips the refresh, and an empty column is a no-op.
            if (flag != -1)
                this.slots[col].refresh(flag, true);

            this.chainMask = (short)(this.chainMask & ~(1 << col));
            this.mainMask = (short)(this.mainMask & ~(1 << col));
            this.slots[col] = null;
        }
    }

    public final BoardCell getSlot(int col)
    {
        return this.slots[col];
    }

    public final boolean hasMain()
    {
        if (this.mainMask != 0)
            return true;
        else
            return false;
    }

    public final boolean hasAny()
    {
        if ((this.mainMask != 0) || (this.chainMask != 0))
            return true;
        else
            return false;
    }

    public final void updateAll(TetrisPlayer player)
    {
        this.updateSlots(player, (byte)-1);
    }

    private void removeAt(int col)
    {
        this.removeSlot(col, (byte)-1);
    }

    public final void updateSlots(TetrisPlayer player, byte flag)
    {
        for (int col = 0; col < 10; col++)
        {
            boolean should_remove = true;

            // A column is removed if it is empty, if its cell's owner is not grounded, or if the
            // row has no grounded cells; shouldRemove decides only for grounded cells.
            if ((this.chainMask != 0) && this.slots[col] != null && this.slots[col].owner.isGrounded())
                should_remove = player.shouldRemove(this.slots[col]);

            if (should_remove)
                this.removeSlot(col, flag);
        }
    }

    public final void copyFrom(SlotSet src)
    {
        this.mainMask = src.mainMask;
        this.chainMask = src.chainMask;

        // Copies references, so both rows hold the same BoardCell objects.
        for (int col = 0; col < 10; col++)
            this.slots[col] = src.slots[col];
    }

    public final void moveSlot(SlotSet fromSet, BoardCell cell, int delta_x, int delta_y)
    {
        int col = cell.col;
        this.setSlot(col, cell);

        if (cell.owner.isFreeAt(cell.slot, -delta_x, -delta_y))
        {
            int src_col = col;

            // Example: a cell now at column 4 with delta_x 1 came from column 3, which is cleared
            // in fromSet, while delta_x 0 clears column 4 itself. The source is cleared only when
            // the owner is free at the offset back.
            if (delta_x != 0)
                if (delta_x > 0)
                    src_col--;
                else
                    src_col++;

            fromSet.removeAt(src_col);
        }
    }

    public final boolean isMarked(int col)
    {
        if (((this.mainMask | this.chainMask) & (1 << col)) != 0)
            return true;
        else
            return false;
    }

    public final boolean hasFlag(int flag)
    {
        if (((this.mainMask & flag) != 0) || ((this.chainMask & flag) != 0))
            return true;
        else
            return false;
    }

    public final boolean isFull()
    {
        // 1023 has bits 0 to 9 set, so the row is full when all ten columns hold cells of either
        // kind.
        if ((this.mainMask | this.chainMask) == 1023)
            return true;
        else
            return false;
    }

    public short mainMask;
    public short chainMask;
    public BoardCell[] slots = null;
}
