/**
 * Small integer helpers plus a linear congruential generator whose state is the seed in
 * GameContext. Both random methods advance that one shared seed, so setSeed makes later sequences
 * repeat.
 */
public final class RandomUtil {

    public static short randomShort(short s, short s1) {
        if (s1 == s) {
            return s;
        } else {
            // The 15-bit value 0..32767 is reduced mod the span; for 6 and 14 the span is 9,
            // giving 6..14.
            return (short) (s + nextSeed(true) % (s1 - s + 1));
        }
    }

    public static int randomInt(int j, int k) {
        if (k == j) {
            return j;
        } else {
            // nextRandom never returns a negative value, so for k above j the result stays within
            // j..k.
            return j + nextRandom() % (k - j + 1);
        }
    }

    // Linear congruential generator; the short variant keeps 15 bits of the 32-bit step.
    private static int nextSeed(boolean flag) {
        int i = GameContext.instance().seed;
        int j;
        if (!flag) {
            // The 64-bit product keeps the high word, which is masked to 31 bits.
            long l = (long) i * 214013L + 2531011L;
            j = (int) (l >> 32) & 0x7fffffff;
            GameContext.instance().seed = (int) l;
        } else {
            // 0x343fd and 0x269ec3 are 214013 and 2531011, the same constants as above, here in
            // overflowing 32-bit math.
            j = i * 0x343fd + 0x269ec3 >> 16 & 0x7fff;
            GameContext.instance().seed = i * 0x343fd + 0x269ec3;
        }

        return j;
    }

    public static void setSeed(int s) {
        GameContext.instance().seed = s;
    }

    public static int modPositive(int i, int j) {
        // Example: -3 mod 10 gives -3 in Java, so 10 is added to return 7.
        int k = i % j;
        if (k < 0) {
            k += j;
        }

        return k;
    }

    public static int abs(int i) {
        // Integer.MIN_VALUE has no positive counterpart, so negating it leaves it unchanged.
        if (i < 0) {
            i = -i;
        }
        return i;
    }

    public static short minShort(short s, short s1) {
        if (s < s1) {
            return s;
        } else {
            return s1;
        }
    }

    public static int minInt(int i, int j) {
        if (i < j) {
            return i;
        } else {
            return j;
        }
    }

    public static short maxShort(short s, short s1) {
        if (s > s1) {
            return s;
        } else {
            return s1;
        }
    }

    public static int maxInt(int i, int j) {
        if (i > j) {
            return i;
        } else {
            return j;
        }
    }

    private static int nextRandom() {
        return nextSeed(false);
    }
}
