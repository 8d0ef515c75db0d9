/**
 * Slot for a tile - keeps track of an item stored in the system
 */
public final class TileSlot {

    // lower 14 bits of flags store the reference counter.
    private static final int COUNT_MASK = 0x3FFF;

    // bit 14 is set when the slot is marked
    private static final int MARKED_FLAG = 0x4000;

    // bit 15 is free.

    // bits 16-31 store the state value.
    public int flags;

    // link to the data
    public DataReader holder;

    // kind of the data held in the slot
    public int kind;

    public final boolean isActive() {
        // Active only once a holder is present and its data has finished loading.
        return holder != null && holder.isDone();
    }

    /**
     * Release slot for reuse. After call to this method, it is guaranteed that no
     * data will be hold in the slot. First, references to data are removed and
     * data is unloaded. Then the flags are reset.
     */
    public final void detach() {
        if (holder != null) {
            // The data is released only when it is done or busy, but the holder reference is
            // dropped in every case.
            if (holder.isDone() || holder.isBusy()) {
                holder.release();
            }
            holder = null;
        }
        // Zeroing flags clears the counter, the mark and the state together.
        flags = 0;
    }

    public final void attach(DataReader holder, int kind, short state) {
        this.holder = holder;
        this.kind = kind;
        // setState replaces only bits 16 to 31, so the counter and mark survive.
        setState(state);

        if (ObjectCache.hasFlag(kind)) {
            mark();
        }
    }

    /** Increments the counter. */
    public final void increment() {
        // The counter lives in the low 14 bits, range 0 to 16383.
        flags = BitOps.addBits(flags, 1, COUNT_MASK, 0);
    }

    /** Decrements the counter. */
    public final void decrement() {
        flags = BitOps.addBits(flags, -1, COUNT_MASK, 0);
    }

    public final int getCount() {
        return BitOps.extractBits(flags, COUNT_MASK, 0);
    }

    public final boolean isMarked() {
        return BitOps.hasBits(flags, MARKED_FLAG);
    }

    public final void mark() {
        flags = BitOps.setBits(flags, MARKED_FLAG);
    }

    public final short getState() {
        // The cast restores the sign. For example, a stored 0xffff reads back as -1.
        return (short) BitOps.extractBits(flags, 0xffff0000, 16);
    }

    public final boolean hasHolder() {
        return holder != null;
    }

    /**
     * Set value of state flags. After the call, value of getState equals newState
     * @param newState
     */
    private void setState(short newState) {
        // The short is sign-extended to int, but the shift by 16 moves only its low 16 bits into
        // bits 16 to 31. For example, -1 becomes 0xffff0000.
        flags = BitOps.replaceBits(flags, newState, 0xffff0000, 16);
    }

    {
        // The default kind until attach sets the real one.
        kind = 93;
    }

}
