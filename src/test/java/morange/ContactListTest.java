package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.ContactsPart;
import stubs.server.StubServer;

/** Job 27: the contact list the stand-in holds is pushed after login and shown, sorted by name. */
public class ContactListTest {
    /** Opens the contact list the way the email menu's "Contact List" does (ContactInterface.onRefresh). */
    static void open(Emu emu) {
        emu.onEventThread(() -> ((unnamed.ClientListener) unnamed.ObjectCache.get("ContactInterface")).onRefresh());
        emu.waitText("Contacts");
    }

    /** Waits until the contact list holds n contacts. */
    static void awaitCount(int n) throws InterruptedException {
        for (int i = 0; i < 100 && (unnamed.ContactsScreen.instance == null || unnamed.ContactsScreen.instance.contacts.size() != n); i++) Thread.sleep(100);
        assertEquals(n, unnamed.ContactsScreen.instance.contacts.size());
    }

    /** Waits until the contact of this name has the server id. */
    static void awaitId(String name, String id) throws InterruptedException {
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            for (Object c : unnamed.ContactsScreen.instance.contacts.toArray()) {
                unnamed.ContactRecord r = (unnamed.ContactRecord) c;
                if (r.getField((byte) 2).equals(name) && r.getField((byte) 0).equals(id)) return;
            }
        }
        fail("no " + name + " with id " + id);
    }

    static Emu login(StubServer server, String... more) throws Exception {
        String a = server.bindAddress();
        // a short keep-alive: the first ping releases what the stand-in holds back until the client speaks
        String[] props = {"SERVER=" + a, "SERVER_VIP=" + a, "USERNAME=alice", "PASSWORD=secret", "KeepAlive=1000"};
        Emu emu = Emu.start(java.util.stream.Stream.concat(java.util.Arrays.stream(props), java.util.Arrays.stream(more)).toArray(String[]::new));
        LoginTest.awaitLogin();
        return emu;
    }

    @Test
    public void listComesFromTheServer() throws Exception {
        StubServer server = LoginTest.server(Emu.loopback());
        ContactsPart.put(server.users(), "alice", new String[] {"", "", "Carol Jones", "", "5550202", ""});
        ContactsPart.put(server.users(), "alice", new String[] {"", "bob@example.org", "Bob Stone", "5550101", "", ""});
        Emu emu = login(server);
        awaitCount(2);
        open(emu);
        String text = emu.waitText("Bob Stone", "bob@example.org", "Carol Jones", "5550202");
        assertTrue(text.indexOf("Bob Stone") < text.indexOf("Carol Jones"));
    }
}
