/**
 * A fixed-size byte buffer with one cursor, used to read and write big-endian bytes, shorts and
 * ints, together with a boolean flag and a dirty mark. readFrom and writeTo move the flag (as an
 * int) and exactly capacity payload bytes through a RecordStream, and both clear dirty afterwards.
 * Writes set dirty only when a stored byte actually changes. Reads and writes share position, so
 * call rewind before switching between them.
 */
public final class DataStream
{
    // 4-byte flag header plus the payload
    public final int getLength()
    {
        return 4 + capacity;
    }

    public final byte readByte()
    {
        return data[position++];
    }
    
    public final void setFlag(boolean flag)
    {
        // Changing the flag sets dirty, but setting the same value never clears a dirty mark that
        // is already set.
        boolean changed = this.flag != flag || dirty;
        dirty = changed;
        this.flag = flag;
    }

    public final void writeByte(byte value)
    {
        int i = position;
        // Comparing before storing keeps dirty false when identical bytes are rewritten; position
        // advances either way, and writing past capacity throws ArrayIndexOutOfBoundsException.
        if(data[i] != value)
        {
            data[i] = value;
            dirty = true;
        }
        position++;
    }

    public final void writeBool(boolean flag)
    {
        if(flag)
        {
            writeByte((byte)1);
            return ;
        } else
        {
            writeByte((byte)0);
            return ;
        }
    }

    public final void writeShort(short value)
    {
        // High byte first, so 0x1234 is stored as 0x12 then 0x34.
        writeByte((byte)(value >> 8));
        writeByte((byte)(value & 0xff));
    }

    public final boolean readBool()
    {
        // Only a byte of exactly 1 reads as true; 2 or -1 read as false.
        if(readByte() == 1)
            return true;
        else
            return false;
    }

    public final void writeInt(int i)
    {
        writeShort((short)(i >> 16));
        writeShort((short)(i & 0xffff));
    }

    public final short readShort()
    {
        // Java evaluates the left read first, so it is the high byte; masking the second with 0xff
        // stops sign extension, so bytes 0x12, 0xF0 give 0x12F0.
        return (short)(readByte() << 8 | readByte() & 0xff);
    }

    public final int readInt()
    {
        // The low half is masked with 0xffff for the same reason; without it a negative low short
        // would set every high bit.
        return readShort() << 16 | readShort() & 0xffff;
    }

    public final void markDirty()
    {
        dirty = true;
    }

    public final void rewind()
    {
        position = 0;
    }

    public DataStream(int size)
    {
        data = null;
        capacity = size;
        data = new byte[size];
    }
    
    public final void readFrom(RecordStream stream)
    {
        rewind();
        boolean flag;
        if(stream.readInt() == 1)
            flag = true;
        else
            flag = false;
        setFlag(flag);
        // Position stays at 0 after the load, so later reads start at the first payload byte.
        stream.read(data, capacity);
        // Loaded content matches the stored record, so dirty is cleared even if setFlag just set
        // it.
        dirty = false;
    }

    public final void writeTo(RecordStream stream)
    {
        rewind();
        int i;
        if(flag)
            i = 1;
        else
            i = 0;
        stream.writeInt(i);
        stream.write(data, capacity);
        dirty = false;
    }

    public int position;
    public int capacity;
    public byte data[] = null;
    public boolean dirty;
    public boolean flag;
}
