package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 7: after login the server's home page replaces the splash; Refresh; the Apps menu from the home screen's menu key. */
public class HomePageTest {
    @Test
    public void homePageRefreshAndApps() throws Exception {
        String addr = Emu.loopback();
        LoginTest.server(addr);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret");
        emu.waitText("Welcome, alice", "Web", "Apps");
        assertSame(unnamed.HomeScreen2.getInstance(), unnamed.Screen.navigator.activeScreen);
        emu.command("Refresh");
        emu.waitText("Welcome, alice", "Apps");
        emu.command("Apps"); // the home screen's menu key
        emu.waitText("Site search", "Page commands");
    }
}
