package morange;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import stubs.server.ContactsPart;
import stubs.server.StubServer;

/** Job 28: add (also without a name), view, edit and delete contacts; each change reaches the stand-in and a second client. */
public class ContactEditTest {
    static String[] find(StubServer server, String name) throws InterruptedException {
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            for (String[] c : ContactsPart.list(server.users(), "alice")) if (c[2].equals(name)) return c;
        }
        return null;
    }

    /** Fills the contact form's fields from the top (null leaves one as it is) and saves. */
    static void fill(Emu emu, String... values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) emu.press("DOWN");
            if (values[i] != null) {
                emu.press("SELECT");
                emu.onEventThread(() -> ((javax.microedition.lcdui.TextBox) emu.current()).setString("")); // the user clears the field
                emu.type(values[i]);
                emu.command("OK");
            }
        }
        emu.command("Save");
    }

    @Test
    public void addViewEditDelete() throws Exception {
        StubServer server = LoginTest.server(Emu.loopback());
        ContactsPart.put(server.users(), "alice", new String[] {"", "", "Dora Diaz", "5550303", "", ""});
        Emu emu = ContactListTest.login(server);
        ContactListTest.awaitCount(1);
        Emu.Child other = ContactListTest.second(server); // has Dora Diaz too
        List<String> route = ContactListTest.open(emu);
        emu.waitText("Dora Diaz");

        emu.command("New");
        emu.waitText("New Contact", "Name", "Email", "Mobile", "Office Tel.", "Home Tel.");
        fill(emu, "Bob Stone", "bob@example.org", "5550101");
        emu.waitText("Bob Stone", "bob@example.org", "Dora Diaz");
        String[] bob = find(server, "Bob Stone");
        assertEquals("bob@example.org", bob[1]);
        assertEquals("5550101", bob[3]);
        ContactListTest.awaitId("Bob Stone", bob[0]);

        // no name: the list shows the number, the stand-in keeps the contact without a name
        emu.command("New");
        fill(emu, null, null, "5550404");
        emu.waitText("5550404");
        assertEquals("5550404", find(server, "")[3]);

        ContactListTest.select(emu, "Bob Stone");
        emu.waitText("Bob Stone", "bob@example.org", "Call mobile", "5550101", "Send SMS", "Edit");
        emu.command("Edit");
        emu.waitText("Edit Contact", "Bob Stone");
        fill(emu, "Robert Stone", null, null, "5550102");
        String[] edited = find(server, "Robert Stone");
        assertEquals(bob[0], edited[0]);
        assertEquals("5550102", edited[5]);
        emu.waitText("Robert Stone", "Call office", "5550102");
        emu.command("Back");

        ContactListTest.select(emu, "Dora Diaz");
        emu.command("Delete");
        emu.waitText("Confirm to delete?");
        emu.press("SELECT");
        ContactListTest.awaitCount(2);
        assertNull(find(server, "Dora Diaz"));
        assertFalse(emu.waitText("Robert Stone", "5550404").contains("Dora Diaz"));

        try (Emu.Child c = other) {
            ContactListTest.open(c, route);
            assertFalse(c.waitText("Robert Stone", "bob@example.org", "5550404").contains("Dora Diaz"));
        }
    }
}
