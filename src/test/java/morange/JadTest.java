package morange;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;
import org.junit.Test;

/** The JAD that the build writes names the MIDlet, the jar's real size and the app properties a start needs. */
public class JadTest {
    @Test
    public void describesTheJar() throws Exception {
        Map<String, String> jad = Emu.jadProperties(Emu.JAD);
        File jar = new File(Emu.JAD.getParentFile(), jad.get("MIDlet-Jar-URL"));
        assertEquals(String.valueOf(jar.length()), jad.get("MIDlet-Jar-Size"));
        assertEquals("Main.MORANGE", jad.get("MIDlet-1").split(",")[2]);
        assertEquals("MIDP-2.0", jad.get("MicroEdition-Profile"));
        assertEquals("CLDC-1.1", jad.get("MicroEdition-Configuration"));
        assertEquals("localhost", jad.get("SERVER"));
        assertEquals("home;web;chat;contact;email;files;community", jad.get("C"));
    }
}
