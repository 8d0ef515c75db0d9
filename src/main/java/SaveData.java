/**
 * Holds one save record: mode, level, rank and stage bytes, a bit set of selected indices, and
 * locked, solved and dirty flags. writeTo writes the fields in a fixed order and then sets the
 * stream flag, and readFrom reads them back in the same order only when that flag is set, so the
 * two orders must stay matched. reset, which the constructor runs, restores the defaults with
 * dirty set.
 */
public final class SaveData {
    public SaveData()
    {
        reset();
    }
    public final void setSelected(int index, boolean value)
    {
        if(value)
            bits = BitOps.setBits(bits, 1 << index);
        else
            bits = BitOps.clearBits(bits, 1 << index);
    }
    public final boolean isSelected(int index)
    {
        return BitOps.hasBits(bits, 1 << index);
    }
    public final boolean isEnabled()
    {
        return bits != 0;
    }
    /**
     * Counts selected bits among indices 0 to 13 only; bits 0b1011 give 3, and any bit at 14 or
     * above is ignored.
     */
    public final int getMode()
    {
        int count = 0;
        for(int i = 0; i < 14; i++)
            if(isSelected(i))
                count++;
        return count;
    }
    public final void readFrom(DataStream stream)
    {
        if(stream.flag)
        {
            mode = stream.readByte();
            level = stream.readByte();
            rank = stream.readByte();
            bits = stream.readInt();
            stage = stream.readByte();
            locked = stream.readBool();
            dirty = stream.readBool();
        }
    }
    public final void writeTo(DataStream stream)
    {
        stream.writeByte(mode);
        stream.writeByte(level);
        stream.writeByte(rank);
        stream.writeInt(bits);
        stream.writeByte(stage);
        stream.writeBool(locked);
        stream.writeBool(dirty);
        stream.setFlag(true);
    }
    /**
     * Stage 0 can advance until locked is set, stage 1 until solved is set, and any other stage
     * never can.
     */
    public final boolean canAdvance()
    {
        return (stage == 0 && !locked) || (stage == 1 && !solved);
    }
    public final void markDone()
    {
        locked = true;
        solved = true;
    }
    public final void reset()
    {
        slot = -1;
        mode = 0;
        level = 0;
        rank = 0;
        bits = 0;
        stage = 0;
        locked = false;
        solved = false;
        dirty = true;
    }
    public byte slot;
    public byte mode, level, rank;
    public int bits;
    public byte stage;    
    public boolean locked, solved, dirty;
    // graphics detail 0..2, set by ScreenRouter.handleSpecial (codes 6..8); nothing in the tree reads it yet, and it is not stored
    public byte detailLevel;
}
