/**
 * Static helpers that treat a two-element short array as a pair, with index 0 as first and index 1
 * as second. copy overwrites and returns the given destination, while copyOf allocates a new pair;
 * create with no arguments returns a zeroed pair.
 */
public final class PathUtil {

    public static short[] create() {
        short s[] = new short[2];
        return s;
    }

    public static short second(short as[]) {
        return as[1];
    }

    public static void setSecond(short s, short as[]) {
        as[1] = s;
    }

    public static short[] create(short s, short s1) {
        short as[] = new short[2];
        setFirst(s, as);
        setSecond(s1, as);
        return as;
    }

    public static short first(short as[]) {
        return as[0];
    }

    public static void setFirst(short s, short as[]) {
        as[0] = s;
    }

    public static short[] copy(short as[], short as1[]) {
        as1[0] = as[0];
        as1[1] = as[1];
        return as1;
    }

    public static short[] copyOf(short as[]) {
        short as1[] = new short[2];
        as1[0] = as[0];
        as1[1] = as[1];
        return as1;
    }
}
