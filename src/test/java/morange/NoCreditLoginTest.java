package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;
import stubs.server.User;

/** A user whose record needs credit is told so at login, and stays logged out. */
public class NoCreditLoginTest {
    @Test
    public void showsAddCredit() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        User alice = server.users().get("alice");
        alice.setBanned(true);
        server.users().save(alice);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret");
        emu.waitText("Please add credit to your account");
        assertEquals(0, Main.MORANGE.instance.loginState);
        // Job 9: the debug log keeps the failure, also on its log screen.
        assertTrue(logged(Main.MORANGE.instance.logger.logScreen, "Login: java.lang.Exception: No credit."));
        assertTrue(logged(Main.MORANGE.instance.logger, "Version: 1.0.0"));
    }

    static boolean logged(unnamed.MessageListScreen log, String line) {
        for (int i = 0; i < log.items.size(); i++) {
            if (String.valueOf(LoginTest.label(log.items.elementAt(i))).endsWith(line)) return true;
        }
        return false;
    }
}
