package morange;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import stubs.server.ContactsPart;
import stubs.server.StubServer;

/** Job 31: another component picks a contact through ContactInterface; a page's uploadContacts posts the list. */
public class ContactPickTest {
    @Test
    public void pickThenUpload() throws Exception {
        StubServer server = LoginTest.server(Emu.loopback());
        ContactsPart.put(server.users(), "alice", new String[] {"", "bob@example.org", "Bob Stone", "5550101", "", ""});
        ContactsPart.put(server.users(), "alice", new String[] {"", "", "Dan Fox", "", "5550303", ""});
        Emu emu = ContactListTest.login(server);
        ContactListTest.awaitCount(2);
        EmailAccountsTest.select(emu, "Web");
        emu.waitText("Welcome to the stand-in web.");

        // a caller that takes email addresses (as a recipient field does)
        List<String> picked = new ArrayList<>();
        unnamed.ContactPicker picker = new unnamed.ContactPicker() {
            public boolean accepts(String email) { return email.indexOf('@') > 0; }
            public void pick(String email, String name) { picked.add(name + " <" + email + ">"); }
        };
        emu.onEventThread(() -> assertTrue(((unnamed.ContactInterface) unnamed.ServiceRegistry.get("ContactInterface")).pickContact(picker)));
        emu.waitText("Select a contact", "Bob Stone", "Dan Fox");
        ContactListTest.select(emu, "Dan Fox"); // no address: not taken, and no Select command
        assertTrue(picked.isEmpty());
        assertFalse(emu.commands().contains("Select"));
        ContactListTest.select(emu, "Bob Stone");
        assertEquals("[Bob Stone <bob@example.org>]", picked.toString());
        emu.waitText("Welcome to the stand-in web.");

        WebTest.select(emu, "Page commands");
        WebTest.select(emu, "Upload contacts");
        emu.waitText("Uploaded", "Received contacts:");
        // short count, then each contact: field count, (field, short-prefixed value) x 6
        int size = 2;
        for (String[] c : ContactsPart.list(server.users(), "alice")) {
            size += 1 + 6 * 3;
            for (String f : c) size += f.getBytes("UTF-8").length;
        }
        WebCommandsTest.received(server, "contacts: " + size + " bytes");
    }
}
