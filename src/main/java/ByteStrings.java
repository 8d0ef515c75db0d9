/**
 * Helpers for zero-terminated byte buffers and for converting between java.lang.String and
 * ByteString. The single-byte converters, stringToBytes and decodeString, keep one byte per
 * character, so a character above 255 loses its high bits on the way in. encodeString instead
 * writes two bytes per character. The raw-buffer routines copyString, lengthOf and indexOfString
 * rely on a 0 byte marking the end, and they throw ArrayIndexOutOfBoundsException when no 0 byte
 * is present.
 */
public final class ByteStrings
{

    public static byte []getData(ByteString s)
    {
        // Returns the ByteString's own bytes field, so writing into the result changes the string
        // itself.
        return s.bytes;
    }

    public static ByteString stringToBytes(java.lang.String text)
    {
        byte[] bytes = new byte[text.length()]; // one byte a character (ISO-8859-1), as decodeString reads them
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) text.charAt(i);
        ByteString result = new ByteString();
        result.assign(bytes, 0, bytes.length);
        return result;
    }

    public static void copyBytes(byte []dest, byte []src, int start, int start_src, int len)
    {
        // Copies at most len bytes and stops right after copying a 0 byte, so the terminator is
        // included but nothing after it; for src "ab\0cd" with len 5, three bytes are copied.
        for (int i = 0; i < len; i++) {
            dest[start + i] = src[start_src + i];
            if (src[start_src + i] == 0) return;
        }
    }

    // copies a zero-terminated string including its terminator
    public static void copyString(byte []dest, byte []src)
    {
        int i = 0;
        while (true) {
            byte value = src[i];
            dest[i] = value;
            if (value == 0) return;
            i++;
        }
    }

    // writes the decimal digits so that they end before index 15, returns the index of the first character
    public static int formatInt(byte []buffer, int value)
    {
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = -value;
        }
        // Digits are written from the least significant one backwards, starting at index 14, so
        // the buffer needs at least 16 bytes; for -305 the bytes '5','0','3' land at 14, 13 and
        // 12, '-' lands at 11, and 11 is returned.
        int pos = 15;
        buffer[15] = 0;
        // The do-while loop makes zero produce the single digit '0'.
        do {
            pos--;
            buffer[pos] = (byte)(48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative) {
            pos--;
            buffer[pos] = 45;
        }
        return pos;
    }

    public static int lengthOf(byte []buffer)
    {
        int len = 0;
        for (; buffer[len] != 0; len++);
        return len;
    }

    public static int indexOfString(byte []str, byte []substr)
    {
        return indexOfFrom(str, substr, 0);
    }

    private static int indexOfFrom(byte []str, byte []substr, int index)
    {
        int i = 0;
        // An empty pattern matches at position 0.
        if (substr[0] == 0) return 0;
        // A nonzero start at or beyond the terminator finds nothing.
        if (index != 0 && index >= lengthOf(str)) return -1;
        for (; str[index] != 0; index++) {
            if (str[index] != substr[0]) continue;
            // Each pass checks for the end of the pattern before comparing, so a full match
            // returns its start; on a mismatch i is reset and the scan moves on one position; for
            // "xabab" and "ab" the result is 1.
            int j = index;
            do
            {
                if (substr[i] == 0) return index;
            } while (str[j++] == substr[i++]);
            i = 0;
        }
        return -1;
    }

    public static ByteString wrapBytes(byte []values)
    {
        return new ByteString(values);
    }

    private static String decodeRange(ByteString text, int start, int length)
    {
        char []chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            // Masking with 0xFF maps each signed byte to a char from 0 to 255.
            chars[i] = (char) (text.byteAt(start++) & 0xFF);
        }
        return new String(chars);
    }

    public static String decodeString(ByteString text)
    {
        return decodeRange(text, 0, text.size());
    }

    public static int encodeString(java.lang.String obj, byte []bytes, int index)
    {
        int len = obj.length();
        for (int i = 0; i < len; i++)
        {
            char value = obj.charAt(i);

            // Each character is written high byte first; "A" written at index 4 puts 0 and 65 at 4
            // and 5, and 6 is returned as the next free index.
            bytes[index++] = (byte)(value >>> 8);

            bytes[index++] = (byte)(value & 0xFF);

        }
        return index;
    }

}
