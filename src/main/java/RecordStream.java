/**
 * 记录存储流。
 * 基于RecordIO的读写访问，带校验和。
 */
public final class RecordStream extends Stream {
    /**
     * Type 0 loads and verifies an existing record; types 1 and 2 start with an empty buffer that
     * close writes back.
     */
    final static int TYPE_BINARY = 0;
    final static int TYPE_NODE = 1;
    final static int TYPE_TYPE2 = 2;

    public boolean loaded;
    public int cursor;
    public int length;
    public int count;
    /**
     * Layout: a 4-byte big-endian CRC32 of the payload, then the payload from offset 4 up to
     * maxLength.
     */
    public byte[] buffer;
    public byte type;
    public ByteString recordName;
    public int maxLength;
    public byte[] scratch = new byte[4];

    public final int readInt() {
        byte[] aa = buffer;
        int p = cursor;
        // Big-endian decode: bytes 00 00 01 02 give 258.
        int val = (aa[p] & 0xFF) << 24 | (aa[p + 1] & 0xFF) << 16
             | (aa[p + 2] & 0xFF) << 8  | (aa[p + 3] & 0xFF);
        cursor += 4;
        return val;
    }

    public final void writeInt(int val) {
        byte[] bt = scratch;
        // Goes through write, so it also advances cursor and may raise maxLength.
        bt[0] = (byte)(255 & val >> 24);
        bt[1] = (byte)(255 & val >> 16);
        bt[2] = (byte)(255 & val >> 8);
        bt[3] = (byte)(255 & val);
        write(bt, 4);
    }

    /**
     * 检查存储是否存在或可用。
     * @param ss 存储名称
     * @return true如果存储可用
     */
    public static boolean storeExists(ByteString ss) { return RecordIO.checkStore(ss); }

    /**
     * 构造记录流。
     * @param ss 存储名称
     * @param type 存储类型
     * @param size 初始大小
     */
    public RecordStream(ByteString ss, byte type, int size) { this(ss, type, size, true); }
    /**
     * For types 1 and 2, the buffer is sized to size + 4 with cursor after the header; the total
     * written must stay within size, because the buffer never grows. Other type values leave
     * buffer null and loaded false.
     */
    private RecordStream(ByteString ss, byte type, int size, boolean o) {
        this.type = type;
        count = -1;
        recordName = new ByteString(ss);
        switch (this.type) {
            case TYPE_BINARY:
                load();
                break;
            case TYPE_NODE:
            case TYPE_TYPE2:
                int hlen = getHeaderLength();
                length = size + hlen;
                buffer = new byte[length];
                count = hlen;
                cursor = hlen;
                maxLength = hlen;
                loaded = true;
        }
    }

    /**
     * No bounds check; the caller keeps cursor + len within length.
     */
    public final int read(byte[] data, int len) {
        System.arraycopy(buffer, cursor, data, 0, len);
        cursor += len;
        return len;
    }

    public final int write(byte[] data, int len) {
        System.arraycopy(data, 0, buffer, cursor, len);
        cursor += len;
        // count and maxLength only track the furthest byte written, so rewriting earlier bytes,
        // such as the header, leaves them unchanged.
        if (cursor > maxLength) {
            maxLength = cursor;
            count = cursor;
        }
        return len;
    }

    /**
     * Non-binary streams stamp the checksum into the header and save the first maxLength bytes.
     * Binary streams only drop the buffer, and the stream is unusable afterwards.
     */
    public final void close() {
        if (type != TYPE_BINARY) {
            flush();
            RecordIO.writeRecord(recordName, buffer, maxLength);
        }
        buffer = null;
        recordName = null;
    }

    /**
     * resolveSize gives the stored record's size; a size of 0 leaves count -1, so no buffer is
     * made and loaded is false. openStore then replaces the buffer with the record actually read.
     */
    private void load() {
        resolveSize();
        length = count;
        if (length > 0) {
            buffer = new byte[length];
        }
        if (buffer != null && openStore() != -1) {
            loaded = verifyChecksum();
        } else {
            loaded = false;
        }
    }

    private boolean verifyChecksum() {
        // A record holding only the header, or less, fails verification.
        if (count > getHeaderLength()) {
            // CRC32 covers the bytes from 4 to maxLength; only its low 32 bits are compared with
            // the stored int.
            long checksum = ByteUtil.crc32(buffer, getHeaderLength(), maxLength - getHeaderLength());
            cursor = 0;
            int storedChecksum = readInt();
            // The cursor is left at the first payload byte for reading, whether or not the
            // checksum matches.
            cursor = getHeaderLength();
            if ((int)checksum == storedChecksum) return true;
        }
        return false;
    }

    private void flush() {
        // Since maxLength is at least 4 for writable types, writing the header at offset 0 does
        // not change maxLength; the cursor ends at 4.
        long checksum = ByteUtil.crc32(buffer, getHeaderLength(), maxLength - getHeaderLength());
        cursor = 0;
        writeInt((int)checksum);
    }

    private int openStore() {
        buffer = RecordIO.readRecord(recordName);
        if (buffer == null) return -1;
        length = buffer.length;
        count = length;
        maxLength = length;
        cursor = getHeaderLength();
        return length;
    }

    private int resolveSize() {
        // The store is queried only while count is still negative.
        if (count < 0) {
            int recordLen = RecordIO.recordSize(recordName);
            if (recordLen > 0) count = recordLen;
        }
        return count;
    }

    private static int headerSize() { return 4; }
    private int getHeaderLength() { return headerSize(); }
}
