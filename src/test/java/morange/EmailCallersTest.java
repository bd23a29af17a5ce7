package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.ChatPart;
import stubs.server.ContactsPart;
import stubs.server.StubServer;

/** Job 35: the composer opened by a page's mailto: link (and sent), a page's Share -> Email, a contact and a chat contact. */
public class EmailCallersTest {
    @Test
    public void mailtoPageContactAndChatContact() throws Exception {
        String addr = Emu.loopback();
        StubServer server = ChatSteps.server(addr, "alice", "alice@msn");
        server.chat.addBuddy("alice", server.chat.accounts("alice").get(0), "bob@msn");
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        ContactsPart.put(server.users(), "alice", new String[] {"", "carol@else.org", "Carol Jones", "", "", ""});
        Emu emu = EmailAccountsTest.start(addr);

        EmailAccountsTest.select(emu, "Web");
        EmailAccountsTest.select(emu, "Contact");
        EmailAccountsTest.select(emu, "webmaster");
        emu.waitText("Compose Email", "webmaster@example.");
        EmailAccountsTest.fill(emu, "Subject", "Hello webmaster");
        emu.command("Send");
        EmailComposeTest.awaitStatus("Hello webmaster", 3);
        assertEquals("webmaster@example.com", server.email.mailbox("alice").get(0).to.get(0)[0]);
        emu.command("Back");
        emu.command("Share");
        ChatSteps.choose(emu, "Email");
        emu.waitText("Check this out", "contact.html");
        emu.command("Back");
        emu.command("Close");

        EmailAccountsTest.openEmail(emu);
        EmailAccountsTest.select(emu, "Contact List");
        EmailAccountsTest.select(emu, "Carol Jones");
        EmailAccountsTest.select(emu, "Write email");
        emu.waitText("Compose Email", "Carol Jones <carol@");
        for (int i = 0; i < 4; i++) emu.command("Back");

        ChatSteps.openChat(emu);
        ChatSteps.select(emu, "alice@msn");
        ChatSteps.waitCommand(emu, "Logout");
        ChatSteps.menu(emu, "More", "Show offline contacts");
        ChatSteps.choose(emu, "Yes");
        ChatSteps.focus(emu, "bob@msn");
        emu.command("Write email");
        emu.waitText("Compose Email", "bob@msn");
    }
}
