/**
 * Static byte helpers: a CRC-32 checksum over a slice of an array, a signed-to-unsigned byte
 * conversion, and a fill of the start of a short array.
 */
public final class ByteUtil
{
    public static long crc32(byte[] data, int offset, int length)
    {
        long poly = 0xEDB88320L;
        
        // The 256-entry table is rebuilt on every call.
        long[] table = new long[256];
        long crc = 0;
        
        // Pre-compute the CRC-32 table
        for (int i = 0; i < 256; i++)
        {
            crc = i;
            for (int j = 0; j < 8; j++)
            {
                if ((crc & 0x00000001L) != 0)
                {
                    crc = (crc >> 1) ^ poly;
                }
                else
                {
                    crc = crc >> 1;
                }
            }
            
            table[i] = crc;
        }
        
        // Starting from all ones and inverting at the end gives standard CRC-32. Every step keeps
        // the value within the low 32 bits, so the returned long is never negative.
        crc = 0xFFFFFFFFL;
        
        // Compute the CRC-32
        for (int i = offset; i < (length) + offset; i++)
        {
            crc = table[(int) (crc ^ data[i]) & 0xff] ^ (crc >> 8);
        }
        
        return crc ^ 0xFFFFFFFFL;
    }
    
    public static int toUnsigned(byte signedByte)
    {
        // Masking with 0xFF maps a byte into 0..255, so -1 gives 255 and -128 gives 128.
        return 0 & 0xFFFFFF00 | (signedByte & 0xFF);
    }
    
    public static void fillShorts(short[] array, int value, int count)
    {
        // Only the first count entries are written, and value is cut to 16 bits.
        for (int i = 0; i < count; i++)
        {
            array[i] = (short) value;
        }
    }
}
