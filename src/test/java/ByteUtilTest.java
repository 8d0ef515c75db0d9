import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;
import org.junit.Test;

/** The CRC-32 that PngImage puts behind each chunk it rebuilds must be PNG's own. */
public class ByteUtilTest {

    @Test
    public void crc32IsThePngChecksumOverTheGivenRange() {
        byte[] data = "..IEND..".getBytes();
        CRC32 expected = new CRC32();
        // Offset 2 with length 4 covers only "IEND". 0xAE426082 is the well-known CRC of that
        // chunk type.
        expected.update(data, 2, 4);
        assertEquals(0xAE426082L, expected.getValue());
        assertEquals(expected.getValue(), ByteUtil.crc32(data, 2, 4));
    }
}
