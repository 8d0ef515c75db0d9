/**
 * Tracks progress on an 8 by 4 grid of cells and over 14 counted entries, together with the state
 * of the current turn. A cell is addressed as row * 4 + col, which indexes flags, scores and marks
 * and picks a bit of bits, while mask holds one bit per completed row. A turn is set up by setup
 * or start, filled through setSlot, setMark and addSlot as the cursor advances, and closed by
 * finishTurn, which marks the cell, may raise level and rating, and keeps the best outcome and
 * score per cell. writeState and readState save and restore the lasting part in one fixed field
 * order.
 */
public final class PlayState {

    /**
     * Number of slots in the current turn, set by start; -1 before any turn.
     */
    public int total;

    public boolean reset;
    /**
     * maxDepth and depth are the row and column of the cell the current turn plays; setup sets
     * them.
     */
    public byte maxDepth;
    public byte depth;

    /**
     * Per entry, -1 until recorded, otherwise the highest value seen.
     */
    public int[] counts;
    /**
     * Per row, the number of marked cells that completes the row, read once in load.
     */
    public int[] required;
    /**
     * Best outcome stored per cell.
     */
    public byte[] flags;
    /**
     * Highest count of chosen slots stored per cell.
     */
    public short[] scores;

    public boolean[] filled;
    public boolean[] marks;

    /**
     * Bit row is set once that row is complete.
     */
    public int mask;

    /**
     * Bit row * 4 + col is set once that cell has been played; the 32 cells fit one int.
     */
    public int bits;

    public byte level;

    public byte mode;
    /**
     * order and pending hold, per slot index, the entry and the value that addSlot reads at the
     * cursor.
     */
    public int[] order;
    public int cursor;
    public int phase;
    /**
     * Values passed to addSlot, -1 until filled.
     */
    public int[] slots;
    public boolean[] chosen;
    public int[] pending;

    /**
     * Percentage of limit reached, kept by updateRating.
     */
    public byte rating;

    public boolean won;
    public int elapsed;

    public boolean done;
    public boolean started;

    public boolean dirty;

    public boolean loaded;

    public boolean changed;
    /**
     * Sum built by load; a score equal to it gives a rating of 100.
     */
    public int limit;
    public boolean paused;

    public PlayState() {
        order = null;
        slots = null;
        pending = null;
        counts = null;
        // -1 means no turn has been started.
        mode = -1;
        maxDepth = 8;
        depth = 4;
        cursor = -1;
        total = -1;
        marks = new boolean[32];
        counts = new int[14];
        flags = new byte[32];
        required = new int[8];
        filled = new boolean[14];
        scores = new short[32];
        reset();
    }

    private void setFlag(byte row, byte col, byte value) {
        flags[cellIndex(row, col)] = value;
    }

    private void setCount(int idx, int value) {
        counts[idx] = value;
    }

    private static int bitOf(byte idx) {
        return 1 << idx;
    }

    /**
     * At level 7, matches when exactly seven row bits are set; otherwise only row level - 1
     * counts, needing one marked cell for rows 0 to 2 and two for rows 3 and up, and level 8 never
     * matches. At level 1, the first cell marked in row 0 matches.
     */
    private boolean checkMatch(byte idx) {
        boolean matched;
        if (level == 7) {
            matched = countSet() == 7;
        } else if (level != 8 && idx == level - 1) {
            if (idx < 3) {
                matched = countFlags(idx) == 1;
            } else {
                matched = countFlags(idx) == 2;
            }
        } else {
            matched = false;
        }
        return matched;
    }

    private int countFlags(byte idx) {
        int count = 0;
        for (int col = 0; col < 4; col++) {
            if (hasCellBit(idx, (byte) col)) {
                count++;
            }
        }
        return count;
    }

    private boolean isComplete(byte idx) {
        return countFlags(idx) == required[idx];
    }

    private void markBit(byte idx) {
        mask = BitOps.setBits(mask, bitOf(idx));
    }

    /**
     * Counts set row bits 0 to 7 in mask.
     */
    private int countSet() {
        int count = 0;
        for (int i = 0; i < 8; i++) {
            if (hasBit((byte) i)) {
                count++;
            }
        }
        return count;
    }

    private void markCell(byte row, byte col) {
        bits = BitOps.setBits(bits, cellBit(row, col));
    }

    private int cellBit(byte row, byte col) {
        return 1 << cellIndex(row, col);
    }

    private static int cellIndex(byte row, byte col) {
        return row * 4 + col;
    }

    /**
     * Walks rows from 7 down: row 7 counts only through its column 0 cell, which returns limit at
     * once, and each other row adds 3 per marked cell, so two cells in row 0 and one in row 3 give
     * 9.
     */
    private int computeScore() {
        int score = 0;
        for (int row = 7; row >= 0; row--) {
            if (isSeven((byte) row)) {
                if (hasCellBit((byte) row, (byte) 0)) {
                    return limit;
                }
            } else {
                score += countFlags((byte) row) * 3;
            }
        }
        return score;
    }

    /**
     * Grades the first three slots by how many hold 0 and 1: three zeros give 5, any other three
     * of 0 or 1 give 4, two of a kind or one of each give 3, anything else 2. Slots 0, 1, 5 give
     * 3; slots needs at least three entries.
     */
    public final byte outcome() {
        int match2 = 0;
        int match1 = 0;

        for (int i = 0; i < 3; i++) {
            if (slots[i] == 0) {
                match2++;
            } else if (slots[i] == 1) {
                match1++;
            }
        }

        byte result;
        if (match2 == 3) {
            result = 5;
        } else if ((match2 == 2 && match1 == 1) || (match2 == 1 && match1 == 2) || match1 == 3) {
            result = 4;
        } else if (match2 == 2 || match1 == 2 || (match2 == 1 && match1 == 1)) {
            result = 3;
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * Loads only when the stream's flag is set, which writeState sets after writing, and must read
     * in writeState's order; limit, mode, paused, changed and the turn arrays are not part of the
     * record.
     */
    public final void readState(DataStream d) {
        if (d.flag) {
            bits     = d.readInt();
            mask     = d.readInt();
            level    = d.readByte();
            reset    = d.readBool();
            rating   = d.readByte();
            elapsed  = d.readInt();
            started  = d.readBool();
            won      = d.readBool();
            done     = d.readBool();

            for (int i = 0; i < 14; i++) {
                filled[i] = d.readBool();
                counts[i] = d.readByte();
            }

            for (int i = 0; i < 32; i++) {
                flags[i]  = d.readByte();
                scores[i] = d.readShort();
                marks[i]  = d.readBool();
            }
        }
    }

    public final void writeState(DataStream d) {
        d.writeInt(bits);
        d.writeInt(mask);
        d.writeByte(level);
        d.writeBool(reset);
        d.writeByte(rating);
        d.writeInt(elapsed);
        d.writeBool(started);
        d.writeBool(won);
        d.writeBool(done);

        for (int i = 0; i < 14; i++) {
            d.writeBool(filled[i]);
            // counts are stored as bytes, so only values in byte range, -1 included, survive a
            // round trip.
            d.writeByte((byte) counts[i]);
        }

        for (int i = 0; i < 32; i++) {
            d.writeByte(flags[i]);
            d.writeShort(scores[i]);
            d.writeBool(marks[i]);
        }

        d.setFlag(true);
    }

    /**
     * Returns to level 1 with no played cells, complete rows, outcomes, scores or marks; every
     * count goes back to -1.
     */
    public final void reset() {
        bits   = 0;
        mask   = 0;
        level  = 1;
        reset  = false;
        changed = false;
        rating = 0;
        elapsed = 0;
        started = false;
        won    = false;
        done   = false;

        for (int i = 0; i < 14; i++) {
            filled[i] = false;
            counts[i] = -1;
        }

        for (int i = 0; i < 32; i++) {
            flags[i]  = 0;
            scores[i] = 0;
        }

        resetFlags(true);
    }

    /**
     * Runs once per object; rows 0 to 6 add required * 3 to limit, matching computeScore's 3 per
     * cell, and row 7 adds r.readAt(7, 0).
     */
    public final void load(TreeReader r) {
        if (!loaded) {
            loaded = true;
            for (int i = 0; i < 8; i++) {
                required[i] = r.readRoot((byte) i);
                if (isSeven((byte) i)) {
                    limit += r.readAt((byte) i, 0);
                } else {
                    limit += required[i] * 3;
                }
            }
        }
    }

    public final void setup(byte row, byte col, int cellCount) {
        maxDepth = row;
        depth   = col;
        reset   = false;
        start((byte) 0, cellCount);
    }

    /**
     * Allocates fresh per-slot arrays of totalSlots, clears chosen, sets slots to -1 and the
     * cursor to 0; callers fill order and pending through setSlot and setMark before addSlot reads
     * them.
     */
    public final void start(byte mode, int totalSlots) {
        this.mode = mode;
        this.total  = totalSlots;
        resetCursor();
        resetFlags(false);
        order  = null;
        slots    = null;
        pending = null;
        pending = new int[totalSlots];
        order   = new int[totalSlots];
        slots     = new int[totalSlots];
        chosen   = null;
        chosen  = new boolean[totalSlots];
        for (int i = 0; i < total; i++) {
            chosen[i] = false;
            slots[i]    = -1;
        }
        setMode(mode);
    }

    public final void resetCursor() {
        cursor = 0;
    }

    public final boolean isFinished() {
        return cursor >= total;
    }

    public final boolean isLast() {
        return cursor == total - 1;
    }

    /**
     * Only mode 0 touches the grid: the cell is marked once, then row bit, level and rating
     * follow. Unless the row is 7, the outcome is compared with the cell's best: equal keeps the
     * best score and clears the mark unless paused, higher stores the new outcome, sets the mark
     * to paused and raises dirty. The cursor returns to 0 in every mode.
     */
    public final void finishTurn() {
        dirty = false;
        if (mode == 0) {
            if (!hasCellBit(maxDepth, depth)) {
                markCell(maxDepth, depth);

                if (isComplete(maxDepth)) {
                    markBit(maxDepth);
                }

                if (checkMatch(maxDepth)) {
                    level++;
                    changed = true;
                }
                updateRating();
            }

            if (!isLastRow()) {
                byte outcome = outcome();

                if (outcome == getCell(maxDepth, depth)) {
                    updateScore();
                    if (!paused) {
                        setCellMarked(maxDepth, depth, false);
                    }
                }

                if (outcome > getCell(maxDepth, depth)) {
                    setCellMarked(maxDepth, depth, paused);
                    updateScore();
                    dirty = true;
                    setFlag(maxDepth, depth, outcome);
                }
            }

            reset = true;
        }
        resetCursor();
    }

    /**
     * In mode 0 the entry at the cursor keeps the larger of its count and the pending value, and
     * the save marks it selected when it first leaves -1. Both reads use the cursor before it
     * advances.
     */
    public final void addSlot(int slot) {
        if (mode == 0) {
            int newSlot = currentSlot();
            int newPending = currentMark();
            if (newPending > getCount(newSlot)) {
                if (counts[newSlot] == -1) {
                    Engine.getInstance().getSave().setSelected(newSlot, true);
                }
                setCount(newSlot, newPending);
            }
        }
        slots[cursor] = slot;
        cursor++;
    }

    public final void setSlot(int slot, int index) {
        order[index] = slot;
    }

    public final int currentSlot() {
        return getSlot(cursor);
    }

    public final int getSlot(int idx) {
        return order[idx];
    }

    public final void setMark(int value, int idx) {
        pending[idx] = value;
    }

    public final int currentMark() {
        return pending[cursor];
    }

    public final boolean hasBit(byte idx) {
        return BitOps.hasBits(mask, bitOf(idx));
    }

    public final boolean hasCellBit(byte row, byte col) {
        return BitOps.hasBits(bits, cellBit(row, col));
    }

    public final boolean isLastRow() {
        return isSeven(maxDepth);
    }

    public static boolean isSeven(byte b) {
        return b == 7;
    }

    public final byte getCell(byte row, byte col) {
        return flags[cellIndex(row, col)];
    }

    private void setMode(byte mode) {
        if (mode == 0) {
            // In mode 0 phase is the turn's row; otherwise it comes from RandomUtil.randomShort(0,
            // 7).
            phase = maxDepth;
        } else {
            phase = RandomUtil.randomShort((short) 0, (short) 7);
        }
    }

    public static int version() {
        return 425997;
    }

    /**
     * Reads a two-level tree under root 0; each leaf gives an entry index and a value, the larger
     * value is kept, and the save marks the entry selected whatever the value.
     */
    public final void loadRecords(TreeReader r) {
        SaveData records = Engine.getInstance().getSave();
        int outer = r.readRoot(0);

        for (int i = 0; i < outer; i++) {
            int inner = r.readAt(0, i);

            for (int i1 = 0; i1 < inner; i1++) {
                int idx = r.readLeaf(0, i, i1);
                int val = r.readAlt(0, i, i1);
                if (val > getCount(idx)) {
                    setCount(idx, val);
                }
                records.setSelected(idx, true);
            }
        }

        started = true;
    }

    /**
     * Counts entries of counts that are not -1, not the filled flags; isFull needs all 14.
     */
    public final int countFilled() {
        int count = 0;
        for (int i = 0; i < 14; i++) {
            if (getCount(i) != -1) {
                count++;
            }
        }
        return count;
    }

    public final int getCount(int idx) {
        return counts[idx];
    }

    public final boolean isFull() {
        return countFilled() == 14;
    }

    public final void setWon() {
        won = true;
    }

    public final void markDone() {
        done = true;
    }

    public final void clearChanged() {
        changed = false;
    }

    public final void setPaused() {
        paused = true;
    }

    private void resetFlags(boolean full) {
        paused = false;

        if (full) {
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 4; col++) {
                    marks[cellIndex((byte) row, (byte) col)] = false;
                }
            }
        }
    }

    public final boolean isCellMarked(byte row, byte col) {
        return marks[cellIndex(row, col)];
    }

    private void setCellMarked(byte row, byte col, boolean value) {
        marks[cellIndex(row, col)] = value;
    }

    /**
     * Flags entry order[cursor], and only when the current slot is chosen.
     */
    public final void markFilled() {
        if (isChosen(cursor)) {
            filled[currentSlot()] = true;
        }
    }

    /**
     * Keeps, for the turn's cell, the highest number of chosen slots seen.
     */
    private void updateScore() {
        short matched = 0;

        for (int i = 0; i < total; i++) {
            if (chosen[i]) {
                matched++;
            }
        }

        int key = cellIndex(maxDepth, depth);
        if (matched > scores[key]) {
            scores[key] = matched;
        }
    }

    public final boolean isFilled(int idx) {
        return filled[idx];
    }

    public final int countChosen() {
        int count = 0;
        for (int i = 0; i < total; i++) {
            if (isChosen(i)) {
                count++;
            }
        }
        return count;
    }

    public final boolean isChosen(int idx) {
        return chosen[idx];
    }

    public final boolean isCurrentChosen() {
        return chosen[cursor];
    }

    public final void setCurrent(boolean value) {
        chosen[cursor] = value;
    }

    public final int slotAt(int idx) {
        return slots[idx];
    }

    public final void addElapsed(int elapsed) {
        this.elapsed += elapsed;
        if (this.elapsed > 344619000) {
            this.elapsed = 344619000;
        }
    }

    /**
     * Integer percentage: with limit 60 and a score of 30 the rating is 50; load must have set
     * limit first.
     */
    private void updateRating() {
        rating = (byte) (computeScore() * 100 / limit);
    }

}
