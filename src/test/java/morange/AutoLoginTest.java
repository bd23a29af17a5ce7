package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 3: logs in by itself at start, from the JAD's USERNAME/PASSWORD on a fresh store, then from the stored credentials, each time with the server's home page. */
public class AutoLoginTest {
    @Test
    public void logsInFromJadThenFromStoredCredentials() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret");
        LoginTest.awaitLogin();
        try (Emu.Child again = Emu.spawn(emu.home, "SERVER=" + addr, "SERVER_VIP=" + addr)) {
            again.waitText("Welcome, alice", "Menu", "Apps"); // the home page, without Refresh
            assertEquals(2, server.sessions("alice").size());
        }
    }
}
