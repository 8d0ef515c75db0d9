/**
 * Saves and loads the first count DataStream items in a named record store. sync(0) loads, and any
 * other value saves. A save happens only when some item is dirty: it writes a fixed header int,
 * the incremented version, then each item in order. A load clears every item's flag first, then,
 * if the store opened and the header matches, reads the version and each item in the same order.
 * The record is sized at 8 bytes plus the items' lengths.
 */
public final class SaveableGroup
{

    public final boolean sync(int i)
    {
        boolean flag;
        if (i == 0)
        {
            flag = loadFromStorage();
        } else
        {
            flag = saveToStorage();
        }
        return flag;
    }

    public final DataStream getItem(int i)
    {
        DataStream item = items[i];
        // The item is rewound so the caller reads it from the start.
        item.rewind();
        return item;
    }

    private void readFrom(RecordStream stream)
    {
        resetFlags();
        if (stream.loaded)
        {
            int i = stream.readInt();
            // If the header does not match, the version stays unchanged and the items keep the
            // flags that resetFlags cleared.
            if (i == -1877176328)
            {
                int j = stream.readInt();
                version = j;
                for (int k = 0; k < count; k++)
                {
                    items[k].readFrom(stream);
                }

            }
        }
    }

    private void writeTo(RecordStream stream)
    {
        stream.writeInt(-1877176328);
        // The version goes up on every write. Example: after loading version 4, the next save
        // writes 5.
        int i = version + 1;
        version = i;
        stream.writeInt(i);
        for (int j = 0; j < count; j++)
        {
            items[j].writeTo(stream);
        }

    }

    public final void resetFlags()
    {
        for (int i = 0; i < count; i++)
        {
            items[i].setFlag(false);
        }

    }

    private boolean hasChanges()
    {
        for (int i = 0; i < count; i++)
        {
            if (items[i].dirty)
            {
                return true;
            }
        }

        return false;
    }

    private boolean loadFromStorage()
    {
        if (RecordStream.storeExists(storage))
        {
            RecordStream stream = new RecordStream(storage, (byte)0, computeSize());
            readFrom(stream);
            stream.close();
        }
        // Reports true whether or not a store existed.
        return true;
    }

    private int computeSize()
    {
        // 8 bytes for the header and version
        int i = 8;
        for (int j = 0; j < count; j++)
        {
            i += items[j].getLength();
        }

        return i;
    }

    private boolean saveToStorage()
    {
        if (hasChanges())
        {
            RecordStream stream = new RecordStream(storage, (byte)1, computeSize());
            writeTo(stream);
            stream.close();
        }
        return true;
    }

    public SaveableGroup(ByteString storageName, DataStream streams[], int i)
    {
        version = 0;
        count = 0;
        storage = new ByteString(storageName);
        count = i;
        // Only the first count entries of the array are read, written or checked.
        items = streams;
    }

    public final void setStorage(ByteString suffix)
    {
        // Changes the store name, so it takes effect for the next sync.
        storage.append(suffix);
    }

    public int version;
    public ByteString storage;
    public int count;
    public DataStream items[];
}
