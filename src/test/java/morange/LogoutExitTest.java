package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 6: Logout and Exit, each after its confirm. */
public class LogoutExitTest {
    @Test
    public void logsOutThenExits() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret");
        LoginTest.awaitHome(emu);
        emu.waitText("Apps");
        emu.command("Logout");
        emu.waitText("Confirm to logout?", "Yes", "No");
        assertTrue(emu.commands().isEmpty()); // the dialog owns the soft keys (no Apps key beside it)
        emu.press("SELECT");
        emu.waitText("Login", "Feel It");
        assertEquals(0, Main.MORANGE.instance.session.state);
        for (int i = 0; i < 50 && !server.sessions("alice").isEmpty(); i++) Thread.sleep(100);
        assertTrue(server.sessions("alice").isEmpty());
        emu.command("Exit");
        emu.waitText("Confirm to exit?", "Yes", "No");
        emu.press("SELECT");
        for (int i = 0; i < 50 && emu.midlet() instanceof Main.MORANGE; i++) Thread.sleep(100);
        assertFalse(emu.midlet() instanceof Main.MORANGE);
    }
}
