package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 36: email settings are saved and take effect: without push, new mail waits for the list to be opened; the list keeps the set count. */
public class EmailSettingsTest {
    @Test
    public void pushOffAndMaxCount() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        Emu emu = EmailAccountsTest.start(addr);
        EmailAccountsTest.openEmail(emu);
        EmailAccountsTest.select(emu, "Settings");
        emu.waitText("Email Settings", "Max email count", "50", "Enable push email");
        EmailAccountsTest.select(emu, "Max email count (0->unlimited)");
        emu.onEventThread(() -> ((javax.microedition.lcdui.TextBox) emu.current()).setString("")); // the user clears the field
        emu.type("2");
        emu.command("OK");
        EmailAccountsTest.select(emu, "Enable push email");
        emu.command("Save");
        emu.waitText("Compose Email");
        assertEquals("0", unnamed.ConfigStore.load(unnamed.EmailScreens.KEY_PUSH_EMAIL));
        assertEquals("2", unnamed.ConfigStore.load(unnamed.EmailScreens.KEY_MAX_EMAIL_COUNT));

        // to herself: the sent copy shows, the received one waits at the server
        EmailComposeTest.send(emu, "alice@stand.in", "First");
        EmailComposeTest.awaitStatus("First", 3);
        Thread.sleep(1000);
        assertEquals(1, unnamed.EmailScreens.getInstance().items.size());
        assertFalse(server.email.mailbox("alice").stream().filter(m -> !m.sent).findFirst().get().pushed);
        emu.command("Back");
        EmailAccountsTest.select(emu, "Email List");
        EmailComposeTest.awaitStatus("First", 0);
        assertEquals(2, unnamed.EmailScreens.getInstance().items.size());
        emu.command("Back");

        // a third email: the oldest goes
        EmailComposeTest.send(emu, "dave@else.org", "Second");
        EmailComposeTest.awaitStatus("Second", 3);
        emu.waitText("Second", "First");
        assertEquals(2, unnamed.EmailScreens.getInstance().items.size());
        unnamed.Email oldest = (unnamed.Email) unnamed.EmailScreens.getInstance().items.lastElement();
        assertEquals(0, oldest.getByte((byte) 0));
    }
}
