/**
 * Reads the offsets of the resource files from an index.
 */

public final class IndexTable {

    private static final byte FMT_DATA2 = 0;

    private void readOffsets() {
        DataReader reader = new DataReader();
        reader.stream = store;
        // Two header ints are skipped before the file count.
        reader.readInt();
        reader.readInt();
        final short num = reader.readShort();

        // One extra slot, so file i spans offsets[i] to offsets[i + 1].
        final int[] newArr = new int[num + 1];
        int j = 0;
        for (int i = 0; i < num; i++) {
            newArr[j++] = reader.readInt();
        }
        newArr[j] = store.totalSize; // the index holds no end offset: the last file ends with the data
        offsets = newArr;
    }

    private static byte getFormat() {
        // The format is always FMT_DATA2, so loadIfNeeded always reads the offsets.
        return FMT_DATA2;
    }

    private void loadIfNeeded() {
        final byte format = getFormat();
        switch (format) {
            case FMT_DATA2:
                readOffsets();
                break;
        }
    }

    public IndexTable(ByteString data) {
        // The store is built from this copy on the first ensureStore.
        this.data = new ByteString(data);
        ensureStore();
    }

    public final DataReader createRecord(int idx) {
        DataReader reader = new DataReader();
        reader.indexTable = this;
        // Stored as a short, so an idx above 32767 wraps.
        reader.recordIndex = (short) idx;
        return reader;
    }

    public final void ensureStore() {
        // A non-null store prevents the offsets from being read again.
        if (store == null) {
            store = new ResourceReader(data);
            loadIfNeeded();
        }
    }

    public ResourceReader store;

    /**
     * Start indices of the resource files. This array has one entry more
     * than the number of files.
     */
    public int[] offsets = null;

    public ByteString data;
}
