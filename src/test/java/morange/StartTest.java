package morange;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import org.junit.Test;

/** The MIDlet starts from the JAD on the headless device: splash, then the logged-out home screen. */
public class StartTest {
    @Test
    public void showsLoggedOutHomeScreenAndOpensLogin() throws Exception {
        Emu emu = Emu.start();
        emu.waitText("Welcome", "Internet", "Register Now", "Login", "Feel It", "Exit");
        assertNotNull(Main.MORANGE.instance);
        emu.shot().save(new File("target/home.png"));
        emu.press("DOWN"); // connection type
        emu.press("DOWN"); // Register Now
        emu.press("DOWN"); // Login
        emu.press("SELECT");
        emu.waitText("Username", "Password", "Auto login");
    }
}
