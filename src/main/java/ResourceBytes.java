/**
 * Byte-array helpers. readOrDefault always reads a short index, so the reader advances either way.
 * When DataReader.isSupported() it replaces the default with the bytes at index * 3 + 4; index 2,
 * for example, reads offset 10.
 */
public final class ResourceBytes {

	private static int stride() {
        return 3;
    }

    private static int offsetOf(short s) {
        return s * stride() + 4;
    }

    public static byte[] empty() {
        return null;
    }

    public static byte[] readOrDefault(DataReader reader, byte[] bs) {
        short index = reader.readShort();
        if (DataReader.isSupported()) {
            bs = reader.readBytes(offsetOf(index));
        }
        return bs;
    }

    public static byte[] castBytes(Object o) {
        return (byte[])o;
    }

    public static byte[] identity(byte[] bs) {
        return bs;
    }
}
