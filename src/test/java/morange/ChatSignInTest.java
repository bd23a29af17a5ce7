package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 21: signing an account in (its buddy list shows) and out (the list is cleared), and a lost connection shown. */
public class ChatSignInTest {
    @Test
    public void signInLoseConnectionSignOut() throws Exception {
        String addr = Emu.loopback();
        StubServer server = ChatSteps.server(addr, "alice", "alice@msn");
        Emu emu = ChatSteps.signedIn(addr, server);
        assertTrue(server.chat.isSignedIn(1, "alice@msn"));
        emu.command("Back");
        emu.waitText("alice@msn", "Online");

        server.chat.loseConnection(1, "alice@msn");
        emu.waitText("alice@msn", "Connection lost");

        ChatSteps.select(emu, "alice@msn");
        emu.command("Login");
        ChatSteps.waitCommand(emu, "Logout");
        assertTrue(server.chat.isSignedIn(1, "alice@msn"));
        ChatSteps.menu(emu, "More", "Show offline contacts");
        ChatSteps.choose(emu, "Yes");
        emu.waitText("bob@msn", "Offline");

        emu.command("Logout");
        ChatSteps.choose(emu, "Yes");
        emu.waitText("alice@msn", "Offline", "Add account");
        assertFalse(server.chat.isSignedIn(1, "alice@msn"));
        assertEquals(0, unnamed.BuddyListScreen.getInstance().contacts.size());
    }
}
