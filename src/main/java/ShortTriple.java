/**
 * Treats a three-element short array as an x, y, z triple, with static helpers to create it, fill
 * it from three unsigned bytes of a DataReader, read and write its parts, compare and copy.
 */
public final class ShortTriple {
    public static short[] newShortTriple() {
        return new short[3];
    }

    public static void readTriple(DataReader reader, short[] triple) {
        // Each byte is widened as unsigned, so values read this way lie in 0-255.
        triple[0] = (short) ByteUtil.toUnsigned(reader.readByte());
        triple[1] = (short) ByteUtil.toUnsigned(reader.readByte());
        triple[2] = (short) ByteUtil.toUnsigned(reader.readByte());
    }

    public static int getX(short[] triple) {
        return triple[0];
    }

    public static int getY(short[] triple) {
        return triple[1];
    }

    public static int getZ(short[] triple) {
        return triple[2];
    }

    public static void setX(int value, short[] triple) {
        // The cast keeps only the low 16 bits of the value.
        triple[0] = (short)value;
    }

    public static void setY(int value, short[] triple) {
        triple[1] = (short)value;
    }

    public static void setZ(int value, short[] triple) {
        triple[2] = (short)value;
    }

    public static boolean equalsTriple(short[] first, short[] second) {
        return second[0] == first[0] && second[1] == first[1] && second[2] == first[2];
    }

    /**
     * Returns target for chaining; source and target may be the same array.
     */
    public static short[] copyTriple(short[] source, short[] target) {
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        return target;
    }

    public static short[] castTriple(Object value) {
        // Throws ClassCastException if the value is not a short array.
        return (short[])value;
    }
}
