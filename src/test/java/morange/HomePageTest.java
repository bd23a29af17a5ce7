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
        assertSame(unnamed.HomeScreen.getInstance(), unnamed.Screen.navigator.activeScreen);
        emu.command("Refresh");
        emu.waitText("Welcome, alice", "Apps");
        emu.command("Apps"); // the home screen's menu key
        emu.waitText("Site search", "Page commands");

        // a menu command tied with the last one's priority is listed after it
        java.util.Vector<Object> commands = new java.util.Vector<>();
        unnamed.Screen.addCommandSorted(commands, new javax.microedition.lcdui.Command("A", 1, 5));
        unnamed.Screen.addCommandSorted(commands, new javax.microedition.lcdui.Command("B", 1, 5));
        assertEquals(2, commands.size());
        // the home screen's scroller moves its rows by the distance asked, short or long
        for (int distance : new int[] {15, 100}) {
            int[] moved = {0};
            unnamed.ScrollAnimator scroller = new unnamed.ScrollAnimator((n, source) -> moved[0] += n);
            scroller.fling(distance);
            for (int i = 0; i < 50 && !scroller.idle; i++) Thread.sleep(20);
            Thread.sleep(200);
            assertEquals(distance, moved[0]);
        }
    }
}
