package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;
import unnamed.ConfigStore;
import unnamed.EmailScreens;

/** Job 33: the email list after a restart: newest on top, as before it, and trimming drops the oldest. */
public class EmailRestartTest {
    @Test
    public void newestOnTopAfterRestart() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        Emu emu = EmailAccountsTest.start(addr);
        EmailAccountsTest.openEmail(emu);
        EmailAccountsTest.select(emu, "Email List");
        for (String subject : new String[] {"Mail one", "Mail two", "Mail three"}) {
            emu.command("Compose Email");
            EmailAccountsTest.fill(emu, "To", "carol@else.org");
            EmailAccountsTest.fill(emu, "Subject", subject);
            emu.command("Send");
            emu.waitText(subject);
        }
        // the list keeps two from the next start on
        ConfigStore.save(EmailScreens.KEY_MAX_EMAIL_COUNT, "2");
        try (Emu.Child again = Emu.spawn(emu.home, "SERVER=" + addr, "SERVER_VIP=" + addr)) {
            again.waitText("Welcome, alice", "Email", "Apps");
            for (int i = 0; i < 5; i++) again.press("UP");
            for (int i = 0; i < 2; i++) again.press("DOWN");
            again.press("SELECT");
            again.waitText("Compose Email", "Email List");
            again.press("DOWN");
            again.press("SELECT");
            String list = again.waitText("Mail three", "Mail two");
            assertFalse(list.contains("Mail one"));
            assertTrue(list.indexOf("Mail three") < list.indexOf("Mail two"));
        }
    }
}
