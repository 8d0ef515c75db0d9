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
        return wrap((int)(((long)value << shift) / divisor));
    }

    public static int roundDown(int fp, int bits)
    {
        Tally.increment();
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
}
