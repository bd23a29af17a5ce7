package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 5: Feel It makes a guest account on the stand-in, logs in and shows its username and password. */
public class FeelItTest {
    @Test
    public void makesGuestAccountAndLogsIn() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr);
        emu.waitText("Exit");
        WebTest.focus(emu, item -> "Exit".equals(LoginTest.label(item)), "Exit"); // the last row: the list scrolls a little
        LoginTest.select(emu, "Feel It");
        emu.waitText("Please take note");
        LoginTest.awaitLogin();
        String user = Main.MORANGE.instance.username;
        assertTrue(user, user.startsWith("m."));
        emu.waitText("Username: " + user, "Password: " + Main.MORANGE.instance.password);
        assertNotNull(server.users().get(user));
        emu.press("SELECT"); // OK
        emu.waitText("Welcome, " + user); // the guest's home page, its first row in view
    }
}
