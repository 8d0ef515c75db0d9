/**
 * Fixed-point integer helpers, where the low bits of a value hold its fraction: shifts, scaled
 * multiply and divide, rounding to a power of two, plain integer arithmetic, and a natural
 * logarithm and exponential computed by series. Every method starts with Tally.increment(), so
 * nested helpers add calls: one roundDown call makes seven. wrap, copy and identity return their
 * argument unchanged. subInt and divInt apply the second argument to the first, so subInt(3, 10)
 * returns 7.
 */
public final class FixedMath
{

    public static int pow2(int val)
    {
        Tally.increment();
        return wrap(1 << val);
    }

    public static int zero()
    {
        Tally.increment();
        return wrap(0);
    }

    private static int halfPow2(int val)
    {
        Tally.increment();
        // Minus binds tighter than shift, so this is 1 << (val - 1); val 4 gives 8.
        return wrap(1 << val - 1);
    }

    public static int shiftLeft(int val, int bits)
    {
        Tally.increment();
        return wrap(val << bits);
    }

    public static int identity(int val)
    {
        Tally.increment();
        return val;
    }

    public static int mulShift(int factor, int shift, int value)
    {
        Tally.increment();
        return wrap((int)((long)value * factor >> shift));
    }

    public static int divShift(int divisor, int shift, int value)
    {
        Tally.increment();
        // Widening to long before the shift keeps the high bits: value 3, shift 16, divisor 2
        // gives 98304, which is 1.5 with 16 fraction bits. A zero divisor throws
        // ArithmeticException.
        return wrap((int)(((long)value << shift) / divisor));
    }

    public static int roundDown(int fp, int bits)
    {
        Tally.increment();
        // Adding half of 2^fp before roundTo clears the low bits rounds to the nearest multiple of
        // 2^fp, halves going up: fp 4, bits 23 becomes 31 and then 16.
        return roundTo(fp, addInt(halfPow2(fp), bits));
    }

    private static int roundTo(int fp, int val)
    {
        Tally.increment();
        identity(val);
        return val >> fp << fp;
    }

    public static int shiftRight(int fp, int val)
    {
        Tally.increment();
        identity(val);
        return val >> fp;
    }

    public static int shiftLeftBy(int fp, int val)
    {
        Tally.increment();
        identity(val);
        return val << fp;
    }

    public static int addInt(int val, int bits)
    {
        Tally.increment();
        return copy(bits + val);
    }

    public static int subInt(int val, int bits)
    {
        Tally.increment();
        return copy(bits - val);
    }

    public static int mulInt(int val, int bits)
    {
        Tally.increment();
        return wrap(bits * val);
    }

    public static int divInt(int val, int bits)
    {
        Tally.increment();
        return wrap(bits / val);
    }

    public static boolean equalTo(int val, int bits)
    {
        Tally.increment();
        return bits == val;
    }

    public static int zeroValue()
    {
        Tally.increment();
        return 0;
    }

    private static boolean isNegative(int val)
    {
        Tally.increment();
        return val < 0;
    }

    public static int wrap(int bits)
    {
        Tally.increment();
        return bits;
    }

    public static boolean isNonNegative(int val)
    {
        Tally.increment();
        return !isNegative(val);
    }

    public static int shiftRightBy(int fp, int val)
    {
        Tally.increment();
        return val >> fp;
    }

    public static int copy(int bits)
    {
        Tally.increment();
        return bits;
    }

    // natural logarithm of a positive fixed-point value with shift fraction bits, in the same format
    public static int log(int shift, int value)
    {
        Tally.increment();
        long one = 1L << shift;
        long m = value;
        if (m <= 0)
            return Integer.MIN_VALUE;
        int k = 0;
        // Normalizes m into [one, 2 * one) so that value = m * 2^k; shift 16 and value 262144 end
        // with m 65536 and k 2, so the series adds nothing and the result is 2 * 45426 = 90852.
        while (m >= one << 1)
        {
            m >>= 1;
            k++;
        }
        while (m < one)
        {
            m <<= 1;
            k--;
        }
        // ln(m) = 2 * (y + y^3/3 + y^5/5 + ...), y = (m - 1) / (m + 1), m in [1, 2)
        long y = ((m - one) << shift) / (m + one);
        long y2 = (y * y) >> shift;
        long term = y;
        long sum = 0;
        for (int n = 1; n < 20 && term != 0; n += 2)
        {
            sum += term / n;
            term = (term * y2) >> shift;
        }
        long ln2 = (45426L << shift) >> 16;
        return (int)(2 * sum + k * ln2);
    }

    // e raised to a fixed-point value with shift fraction bits, in the same format
    public static int power(int shift, int value)
    {
        Tally.increment();
        long one = 1L << shift;
        long ln2 = (45426L << shift) >> 16;
        long v = value;
        // Truncating division can leave r negative for negative values, so r is lifted by one ln2
        // and k lowered; value -45426 at shift 16 gives k -1, r 0, and a result of 32768, or 0.5.
        int k = (int)(v / ln2);
        long r = v - k * ln2;
        if (r < 0)
        {
            r += ln2;
            k--;
        }
        // e^r by its series, r in [0, ln 2)
        long sum = one;
        long term = one;
        for (int n = 1; n < 16 && term != 0; n++)
        {
            term = ((term * r) >> shift) / n;
            sum += term;
        }
        // Returning Integer.MAX_VALUE once k exceeds 61 - shift keeps sum << k within a long,
        // since sum stays below 2 * one.
        if (k >= 0)
            return (int)(k > 61 - shift ? Integer.MAX_VALUE : Math.min(sum << k, Integer.MAX_VALUE));
        return (int)(k < -62 ? 0 : sum >> -k);
    }
}
