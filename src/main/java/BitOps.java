/**
 * Provides simple access and manipulation methods for bit flags. All methods take as
 * parameters the value of flags.
 */
public final class BitOps {

    /**
     * Returns true iff at least one of bits defined in flags is found in value.
     * In other words, checks whether the intersection of bits in value and flags
     * is empty or not.
     * @param  value
     * @param  flags
     * @return       true if {@code (value & flags) != 0}
     */
    public static boolean hasBits(int value, int flags) {
        return (value & flags) != 0;
    }

    /**
     * True iff no bit of flags is set in value. With flags 0 this is always true.
     */
    public static boolean lacksBits(int value, int flags) {
        return (value & flags) == 0;
    }

    /**
     * Sets all bits defined in flags. Simply logically ORs value and flags.
     * @param value
     * @param flags
     */
    public static int setBits(int value, int flags) {
        return value | flags;
    }

    /**
     * Clears all bits defined in flags. The result is the value of value & ~flags
     * @param value
     * @param flags
     */
    public static int clearBits(int value, int flags) {
        return value & ~flags;
    }

    /**
     * Extracts bits from value within mask shifted right {@code shift} steps. Example: if bits 16-31 are
     * to be extracted from value, the right values are mask={@code = ffff0000} and {@code shift=16}.
     * @param value
     * @param mask
     * @param shift
     */
    public static int extractBits(int value, int mask, int shift) {
        return shiftRight(value & mask, shift);
    }

    public static int replaceBits(int value, int newValue, int mask, int shift) {
        // newValue is shifted into place and ORed in without masking, so callers keep it within
        // mask >> shift. Only the bits under mask are cleared first.
        return (value & ~mask) | (newValue << shift);
    }

    /** Add value to bits defined by mask and shift. */
    public static int addBits(int value, int deltaBits, int mask, int shift) {
        // This is a read-modify-write of one field. For example, with flags 0x00010005, mask
        // 0x3FFF and shift 0, adding 1 gives 0x00010006 and leaves the upper bits alone.
        return replaceBits(value, extractBits(value, mask, shift) + deltaBits, mask, shift);
    }

    private static int shiftRight(int value, int shift){
        // The unsigned shift keeps masks that include bit 31 from sign-extending. For example,
        // 0x80000000 >>> 16 gives 0x8000, not 0xFFFF8000.
        return value >>> shift;
    }
}
