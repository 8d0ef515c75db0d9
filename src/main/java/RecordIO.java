import javax.microedition.rms.RecordStore;

/**
 * 基于RMS RecordStore的记录存储。
 */
public final class RecordIO {
    /**
     * True only if the store already exists (opened without creation) and closes without error.
     */
    public static boolean checkStore(ByteString ss) {
        RecordStore rstore = null;
        boolean ret = true;
        try {
            rstore = RecordStore.openRecordStore(ByteStrings.decodeString(ss), false);
        } catch (Exception e) {
            ret = false;
        }
        try {
            if (rstore != null) rstore.closeRecordStore();
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    public static int writeRecord(ByteString ss, byte[] data, int len) {
        data = accessRecord(ss, data, len, true);
        // -1 on failure; otherwise the length of the passed array, even when len is smaller.
        if (data == null) return -1;
        return data.length;
    }

    public static byte[] readRecord(ByteString ss) { return accessRecord(ss, null, 0, false); }

    /**
     * Opens with creation enabled, so a missing name gets an empty store; getRecordSize then
     * throws and 0 is returned.
     */
    public static int recordSize(ByteString ss) {
        int rn = 0;
        RecordStore rstore = null;
        try {
            rstore = RecordStore.openRecordStore(ByteStrings.decodeString(ss), true);
            int rid = rstore.getNextRecordID();
            rn = rstore.getRecordSize(rid - 1);
        } catch (Exception e) {
        }
        try {
            if (rstore != null) rstore.closeRecordStore();
        } catch (Exception e) {
        }
        return rn;
    }

    private static byte[] accessRecord(ByteString ss, byte[] data, int len, boolean write) {
        String str;
        str = ByteStrings.decodeString(ss);
        RecordStore rstore = null;
        if (write) {
            try {
                // Deleting first leaves the new record as the store's only one; failure, such as a
                // missing store, is ignored.
                RecordStore.deleteRecordStore(str);
            } catch (Exception e) {
            }
        }
        try {
            rstore = RecordStore.openRecordStore(str, write);
            if (write) {
                // len -1 means write the whole array.
                if (len == -1) len = data.length;
                rstore.addRecord(data, 0, len);
            } else {
                int rid = rstore.getNextRecordID();
                data = rstore.getRecord(rid - 1);
            }
        } catch (Exception e) {
            // A failed write returns null so writeRecord reports -1; a failed read already returns
            // the null passed in by readRecord.
            if (write) data = null;
        }
        try {
            if (rstore != null) rstore.closeRecordStore();
        } catch (Exception e) { }
        return data;
    }
}
