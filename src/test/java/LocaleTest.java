import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** A Force-Locale "auto-" value names the language when the device's locale is none the game knows. */
public class LocaleTest extends EmulatorTest {

    @Test
    public void anAutoForcedLocaleIsUsedForAnUnknownDeviceLocale() throws Exception {
        File jad = File.createTempFile("tetrispop", ".jad");
        jad.deleteOnExit();
        // ISO-8859-1 maps each byte to one char and back, so the JAD's bytes are rewritten
        // unchanged.
        String properties = new String(Files.readAllBytes(new File("tetrispop.jad").toPath()), StandardCharsets.ISO_8859_1);
        // The line is appended as is, so the JAD must end with a line break or the key joins its
        // last line.
        Files.write(jad.toPath(), (properties + "Force-Locale: auto-de\n").getBytes(StandardCharsets.ISO_8859_1));
        // A language the game does not know, so the "auto-" value has to decide.
        Locale.setDefault(new Locale("xx")); // MicroEmulator's microedition.locale is the default locale's language
        Headless.main(new String[] {"tetrispop", "--propertiesjad", jad.getPath()});
        // start() is not used because it would launch without the properties JAD.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        awaitScene(7); // the sound question, not the language menu
        assertEquals("German", 0x9, ((Number) loader.loadClass("LocaleResolver").getField("current").get(null)).intValue());
    }
}
