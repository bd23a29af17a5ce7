package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.ContactsPart;
import stubs.server.StubServer;

/** Job 29: from a contact, call (platformRequest tel:), send an SMS (taken by the SMS stand-in) and write an email. */
public class ContactActionsTest {
    /** Moves the focus in the contact's screen to the row with this text and selects it. */
    static void choose(Emu emu, String text) {
        for (int i = 0; i < 20; i++) {
            unnamed.ViewItem item = ((unnamed.MessageListScreen) unnamed.Screen.navigator.activeScreen).getFocusedItem();
            if (item instanceof unnamed.MenuItem && text.equals(((unnamed.MenuItem) item).getText(0))) {
                emu.press("SELECT");
                return;
            }
            emu.press(i < 8 ? "UP" : "DOWN");
        }
        fail("no row " + text + " in\n" + emu.text());
    }

    @Test
    public void callSmsAndEmail() throws Exception {
        StubServer server = LoginTest.server(Emu.loopback());
        ContactsPart.put(server.users(), "alice", new String[] {"", "bob@example.org", "Bob Stone", "5550101", "5550303", "5550202"});
        Emu emu = ContactListTest.login(server);
        ContactListTest.awaitCount(1);
        ContactListTest.open(emu);
        ContactListTest.select(emu, "Bob Stone");
        emu.waitText("Call mobile", "Send SMS", "Call office", "5550202", "Call home", "5550303");

        choose(emu, "Call office");
        assertEquals("[tel:5550202]", emu.platformRequests.toString());

        choose(emu, "Send SMS");
        emu.type("Lunch at noon?");
        emu.command("OK");
        emu.waitText("SMS sent to 5550101.");
        emu.press("SELECT"); // OK
        assertEquals("[5550101: Lunch at noon?]", org.microemu.cldc.sms.Connection.sent.toString());
        assertEquals(1, org.microemu.cldc.sms.Connection.closed);

        choose(emu, "Write email");
        emu.waitText("Compose Email", "Bob Stone <bob@", "example.org>");
    }
}
