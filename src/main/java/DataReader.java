/**
 * Loads one record of objects from a resource stream through a state machine. close either loads
 * at once or queues the reader on the load queue. restore seeks to the record's offset, then load
 * reads a header and the value table. Each value is either read inline with a type or is a
 * back-reference into the children's value tables or this reader's pending list. When load
 * finishes, state 6 marks the reader done, values are fetched by index or in order with -1, and
 * the stream is dropped.
 */
public final class DataReader
{
    /**
     * A reader still loading is taken off the load queue and keeps its values array, while an idle
     * or finished one drops its values. Either way state returns to 0.
     */
    public final void release()
    {
        if (this.isBusy())
        {
            TaskQueue.remove(this, (GameContext.instance()).loadQueue);
            this.state = 0;
        }
        else
        {
            this.values = null;
            this.state = 0;
        }
    }

    public final boolean isDone()
    {
        if (this.state == 6)
            return true;
        else
            return false;
    }

    public final boolean isBusy()
    {
        // State 0 is idle and 6 is done, and any other state counts as busy.
        if ((this.state != 6) && (this.state != 0))
            return true;
        else
            return false;
    }

    public static boolean isSupported()
    {
        return true;
    }

    public final Object get(int idx)
    {
        // An index of -1 reads in order: nextIndex, which load resets to 0, gives the index and
        // then advances. Example: three get(-1) calls after a load return values 0, 1 and 2.
        if (idx == -1)
        {
            idx = this.nextIndex;
            this.nextIndex++;
        }

        return this.values[idx];
    }

    public final boolean getBoolean(int idx)
    {
        return (boolean)((Boolean)this.get(idx));
    }

    public final int getInt(int idx)
    {
        return (Integer)this.get(idx);
    }

    public final Object readObject(byte fallback_type, boolean has_type, boolean needs_value)
    {
        return this.readObjectFrom(fallback_type, has_type, needs_value);
    }

    private byte readRawByte()
    {
        return this.stream.readByte();
    }

    private int readRawInt()
    {
        return this.stream.readInt();
    }

    public final boolean readBool()
    {
        // The public reader bumps Tally here and its private helper bumps it again, so one
        // readBool counts twice.
        Tally.increment();
        return this.readRawBool();
    }

    private boolean readRawBool()
    {
        Tally.increment();

        if (this.readRawByte() != 0)
            return true;
        else
            return false;
    }

    // Variable-length value: the low bit of each byte tells whether another byte follows.
    private short readPackedShort()
    {
        // Example: bytes 5 then 4. 5 >> 1 is 2 with the low bit set, so the second byte adds (4 <<
        // 6) & -128 = 256, giving 258, and its own low bit 0 ends the value. The mask drops each
        // later byte's flag bit when it is shifted in.
        byte first = this.readByte();
        int result = first >> 1;

        if ((first & 1) != 0)
        {
            byte second = this.readByte();
            result = (result & 127) | (second << 6 & -128);

            if ((second & 1) != 0)
            {
                byte third = this.readByte();
                result = (result & 16383) | (third << 13 & -16384);
            }
        }

        return (short)result;
    }

    public final byte readByte()
    {
        Tally.increment();
        return this.readCountedByte();
    }

    private byte readCountedByte()
    {
        Tally.increment();
        return this.readRawByte();
    }

    public final short readShort()
    {
        Tally.increment();
        return this.readCountedShort();
    }

    private short readCountedShort()
    {
        Tally.increment();
        return this.readPackedShort();
    }

    public final int readInt()
    {
        Tally.increment();
        return this.readCountedInt();
    }

    private int readCountedInt()
    {
        Tally.increment();
        return this.readRawInt();
    }

    public final byte[] readBytes(int count)
    {
        Tally.increment();
        return this.readRawBytes(count);
    }

    public final short[] readShorts(int count)
    {
        Tally.increment();
        return this.readPackedShorts(count);
    }

    private byte[] readRawBytes(int count)
    {
        ResourceReader stream = this.stream;
        byte[] buf = new byte[count];
        stream.readBytes(buf, 0, count);
        return buf;
    }

    private short[] readPackedShorts(int count)
    {
        short[] results = new short[count];

        for (int i = 0; i < count; i++)
            results[i] = this.readPackedShort();

        return results;
    }

    public final void markPending()
    {
        this.state = 1;
    }

    private void load(ResourceReader reader)
    {
        int value_count = 0;
        this.stream = reader;

        // A nonzero flag sets state 2, which neither later block handles. A zero flag sets state
        // 3, and loading carries on in this same call.
        if (this.state == 1)
        {
            byte next;

            if (this.readBool())
                next = 2;
            else
                next = 3;

            this.state = next;
        }

        if (this.state == 3)
        {
            // The child entries are read as shorts and skipped; the children themselves are set
            // through setChild.
            int child_count = this.readInt();

            for (int i = 0; i < child_count; i++)
                this.readShort();

            value_count = this.readInt();
            this.allocate(value_count);
            // extraCount sizes pending, which collects inline values in read order for later
            // back-references.
            this.extraCount = this.readInt();
            this.pending = new Object[this.extraCount];
            this.writePos = 0;
            this.loadIndex = 0;
            this.state = 4;
        }

        if (this.state == 4)
        {
            for (; this.loadIndex < value_count; this.loadIndex++)
                this.values[this.loadIndex] = this.readObject((byte)0, true, true);

            this.nextIndex = 0;
            this.pending = null;
            this.state = 6;
        }

        // The stream is held only while load runs.
        this.stream = null;
    }

    public final void restore()
    {
        IndexTable index = this.indexTable;
        index.ensureStore();
        ResourceReader reader = index.store;

        // Only a fresh load in state 1 seeks to the record's offset. ensureStore runs first so
        // that store and offsets exist.
        if (this.state == 1)
            reader.seek(index.offsets[this.recordIndex]);

        this.load(reader);

        if (collectGarbage)
            Runtime.getRuntime().gc();
    }

    private Object readObjectFrom(byte fallback_type, boolean has_type, boolean needs_value)
    {
        short tagged = this.readShort();

        // Tag 0 reads an inline value and 1 means null. A tag n of 2 or more is a back-reference
        // to index n - 2 across the non-null children's values in order, then this reader's
        // pending list, and anything past those gives null. Example: with children of 3 and 5
        // values, tag 7 is index 5, 2 past the first child, so the result is the second child's
        // values[2].
        if (tagged == 0)
            return this.readObjectValue(fallback_type, has_type);
        else if (tagged == 1)
            return null;

        short index = (short)(tagged - 2);
        int children_count = this.childCount;

        for (int i = 0; i < children_count; i++)
        {
            DataReader child = this.children[i];

            if (child != null)
            {
                if (index < child.valueCount)
                    return child.values[index];

                index -= child.valueCount;
            }
        }

        if (index < this.extraCount)
            return this.pending[index];
        else
            return null;
    }

    private Object readObjectValue(byte fallback_type, boolean has_type)
    {
        if (has_type)
            fallback_type = this.readByte();

        // When has_type is set, a type byte from the stream replaces fallback_type. The slot is
        // claimed before ValueReader reads the value, so back-reference indices follow the order
        // in which reads begin.
        int write_idx = this.writePos;
        this.writePos = write_idx + 1;
        Object[] bucket = this.pending;
        Object value = ValueReader.readValue(this, fallback_type);
        bucket[write_idx] = value;
        return value;
    }

    private void allocate(int count)
    {
        this.valueCount = count;
        this.values = new Object[count];
    }

    public final int readBytes(byte[] dest, int offset, int count)
    {
        return this.stream.readBytes(dest, offset, count);
    }

    public final int readFixed()
    {
        return FixedMath.copy(this.readRawInt());
    }

    public final void setChildCount(int count)
    {
        this.childCount = count;
        this.children = new DataReader[count];
    }

    public final void setChild(int index, DataReader child)
    {
        this.children[index] = child;
    }

    public final void close(boolean defer)
    {
        if (collectGarbage)
            Runtime.getRuntime().gc();

        // Without defer, the load runs now from the record's offset. With defer, the reader is
        // queued and its state is left unchanged.
        if (!defer)
        {
            this.state = 1;
            this.restore();
        }
        else
        {
            TaskQueue.enqueue(this, (GameContext.instance()).loadQueue);
        }
    }

    public byte state = 0;
    public int valueCount;
    public Object[] values;
    public int nextIndex;
    public IndexTable indexTable;
    public DataReader[] children;
    public int childCount;
    public ResourceReader stream;
    public int loadIndex;
    public int extraCount;
    public int writePos;
    public Object[] pending;
    public short recordIndex;
    public static boolean collectGarbage;

    static
    {
        FixedMath.zeroValue();
        // collectGarbage starts true, so restore and close ask the runtime for a collection.
        collectGarbage = true;
    }
}
