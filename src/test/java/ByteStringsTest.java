import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text to bytes and back: one byte a character (ISO-8859-1), as decodeString reads them and gamelib's texts are written. */
public class ByteStringsTest {

    @Test
    public void textWithAccentsSurvivesTheRoundTrip() {
        // Every character is below 256, so each fits in one ISO-8859-1 byte and the round trip is
        // exact.
        String text = "Gr\u00f6\u00dfe \u00e0 la carte";
        assertEquals(text, ByteStrings.decodeString(ByteStrings.stringToBytes(text)));
    }
}
