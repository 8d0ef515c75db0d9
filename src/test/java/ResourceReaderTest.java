import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A resource block that is missing is reported (-1) and nothing is counted as read. */
public class ResourceReaderTest {

    @Test(timeout = 10000)
    public void aMissingBlockIsReportedNotRead() {
        // A reader over a block name that does not exist.
        ResourceReader reader = new ResourceReader(ByteStrings.stringToBytes("missing"));
        assertEquals(-1, reader.readByte());
        // The value of bufferPos stays 0 after each -1, so a failed read counts nothing.
        assertEquals("no byte was read", 0, reader.bufferPos);
        assertEquals(-1, reader.readBytes(new byte[4], 0, 4));
        assertEquals("no bytes were read", 0, reader.bufferPos);
    }
}
