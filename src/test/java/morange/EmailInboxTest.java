package morange;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import stubs.server.EmailPart;
import stubs.server.StubServer;

/** Job 33: bob's mail to alice's address reaches alice's client: banner, unread count, the row in her list. */
public class EmailInboxTest {
    @Test
    public void pushedMailIsAnnouncedAndCounted() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        server.users().add("bob", "pw");
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        EmailAccountsTest.account(server, "bob", "bob@stand.in|Bob");
        try (Emu.Child alice = Emu.spawn(null, "SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret")) {
            // alice: Home -> Email (the menu), by keys; the splash ("Home, web, ...") may be gone before a first look
            for (int i = 0; i < 40 && !alice.text().contains("Apps"); i++) {
                Thread.sleep(500);
                if (alice.text().contains("Home, web")) alice.command("Back");
                if (i == 10) alice.command("Refresh");
            }
            for (int i = 0; i < 5; i++) alice.press("UP");
            for (int i = 0; i < 2; i++) alice.press("DOWN");
            alice.press("SELECT");
            alice.waitText("Compose Email", "Email List");
            Emu bob = EmailAccountsTest.start(addr, "bob", "pw");
            EmailAccountsTest.openEmail(bob);
            EmailAccountsTest.select(bob, "Compose Email");
            EmailAccountsTest.fill(bob, "To", "alice@stand.in");
            EmailAccountsTest.fill(bob, "Subject", "Lunch?");
            EmailAccountsTest.fill(bob, "Message", "At noon.");
            bob.command("Send");
            alice.waitText("Email List (1)");
            alice.waitText("New email: Bob - Lunch?");
            alice.save(new File("target/email-inbox-menu.png").getAbsoluteFile());
            EmailPart.Mail mail = server.email.mailbox("alice").get(0);
            assertEquals("Lunch?", mail.subject);
            assertTrue(mail.pushed);
            alice.press("DOWN");
            alice.press("SELECT");
            alice.waitText("bob@stand.in", "Lunch?");
            alice.save(new File("target/email-inbox-list.png").getAbsoluteFile());
        }
    }
}
