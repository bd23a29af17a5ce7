package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 2 over HTTP: the WAP connection type chosen on the home screen, then the Login form. */
public class WapLoginTest {
    @Test
    public void logsInOverHttp() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr);
        emu.waitText("Internet");
        emu.press("DOWN");
        emu.press("SELECT");
        emu.waitText("Connection type", "WAP");
        emu.press("DOWN");
        emu.command("OK");
        emu.waitText("WAP", "Register Now");
        LoginTest.openLogin(emu);
        LoginTest.fill(emu, "alice", "secret");
        LoginTest.awaitLogin();
        assertTrue(server.sessions("alice").get(0).isHttp());
    }
}
