package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.EmailPart;
import stubs.server.StubServer;

/** Job 35: compose and send from the email menu: an empty To is refused; statuses failed and delivered. */
public class EmailComposeTest {
    /** Email menu -> Compose Email -> To and Subject -> Send; back on the email list. */
    static void send(Emu emu, String to, String subject) {
        EmailAccountsTest.select(emu, "Compose Email");
        EmailAccountsTest.fill(emu, "To", to);
        EmailAccountsTest.fill(emu, "Subject", subject);
        emu.command("Send");
        emu.waitText(subject);
    }

    /** Waits until the sent email of this subject has the status (Email byte 0) the server's answer gives it. */
    static void awaitStatus(String subject, int status) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Object o : unnamed.EmailScreens.getInstance().items.toArray()) {
                unnamed.Email e = (unnamed.Email) o;
                if (e.getString((byte) 1).equals(subject) && e.getByte((byte) 0) == status) return;
            }
        }
        fail("no " + subject + " with status " + status);
    }

    /** Opens the email on the list whose subject is shown, and returns the reader's text. */
    static String open(Emu emu, String subject, String... parts) {
        EmailAccountsTest.select(emu, subject);
        return emu.waitText(parts);
    }

    @Test
    public void emptyToFailedDelivered() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        Emu emu = EmailAccountsTest.start(addr);
        EmailAccountsTest.openEmail(emu);
        EmailAccountsTest.select(emu, "Compose Email");
        emu.command("Send");
        emu.waitText("Please enter the recipient");
        emu.press("SELECT");
        emu.command("Back");

        send(emu, "nobody", "Bad address");
        awaitStatus("Bad address", 7);
        open(emu, "Bad address", "To: nobody", "Status: Sending failed");
        emu.command("Back");
        emu.command("Back");

        send(emu, "Dave <dave@else.org>", "Report");
        awaitStatus("Report", 3);
        open(emu, "Report", "To: Dave", "Status: Delivered");
        EmailPart.Mail sent = server.email.mailbox("alice").get(0);
        assertEquals("Report", sent.subject);
        assertEquals("dave@else.org", sent.to.get(0)[0]);
        assertEquals("alice@stand.in", sent.from[0]);
    }
}
