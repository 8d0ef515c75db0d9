/**
 * Sorts a byte into a flag set: NUL, space and tab get 14, CR and LF get 30, digits get 1156,
 * ASCII letters and codes 192..255 get 644, and every other code gets 2180. The hasFlag helpers
 * test single bits of such a set; for example, 1156 has the 4 bit but not the 2 bit.
 */
public final class CharFlags {
  /**
   * Bytes are compared as 0..255 so values above 127 fall into the upper ranges.
   */
  private static int unsigned(byte value) {
    return value & 255;
  }

  private static boolean testFlag(int mask, int value) {
    if (((mask & value) != 0)) {
      return true;
    }
    return false;
  }

  public static int charClass(byte value) {
    int code = unsigned(value);
    int cls;
    if (value == 0) {
      cls = 14;
    } else if (value == 32 || value == 9) {
      cls = 14;
    } else if (value == 13 || value == 10 || value == 13) {
      cls = 30;
    } else if (value == 13) {
      cls = 30;
    } else if (code <= 47) {
      cls = 2180;
    } else if (code <= 57) {
      cls = 1156;
    } else if (code <= 64) {
      cls = 2180;
    } else if (code <= 90) {
      cls = 644;
    } else if (code <= 96) {
      cls = 2180;
    } else if (code <= 122) {
      cls = 644;
    } else if (code <= 191) {
      cls = 2180;
    } else if (code <= 255) {
      cls = 644;
    } else {
      cls = 2180;
    }

    return cls;
  }

  public static boolean hasFlag4(int flags) {
    return testFlag(flags, 4);
  }

  public static boolean hasFlag2(int flags) {
    return testFlag(flags, 2);
  }

  public static boolean hasFlag8(int flags) {
    return testFlag(flags, 8);
  }

  public static boolean hasFlag16(int flags) {
    return testFlag(flags, 16);
  }
}
