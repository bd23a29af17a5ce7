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
    }
}
