package morange;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Test;
import stubs.server.ContactsPart;
import stubs.server.StubServer;
import stubs.server.User;

/** Job 27: the contact list the stand-in holds is pushed after login and kept in RMS; the list shows both, sorted. */
public class ContactListTest {
    /** Alice's JAD properties. */
    static String[] props(StubServer server, String... more) {
        String a = server.bindAddress();
        return Stream.concat(Stream.of("SERVER=" + a, "SERVER_VIP=" + a, "USERNAME=alice", "PASSWORD=secret"),
                Arrays.stream(more)).toArray(String[]::new);
    }

    /** Logs alice in (she has an email account, so Email opens the email menu) and waits for the home screen. */
    static Emu login(StubServer server, String... more) throws Exception {
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        Emu emu = Emu.start(props(server, more));
        LoginTest.awaitLogin();
        return login(emu);
    }

    /** Waits for the home screen of the logged-in MIDlet. */
    static Emu login(Emu emu) throws Exception {
        for (int i = 0; i < 80 && !(emu.text().contains("Email") && emu.text().contains("Apps")); i++) {
            if (i % 12 == 11 && emu.commands().contains("Back")) emu.command("Back"); // leaves a start screen that stays
            if (i % 40 == 39 && emu.commands().contains("Refresh")) emu.command("Refresh");
            Thread.sleep(250);
        }
        emu.waitText("Email", "Apps");
        return emu;
    }

    /** Home -> Email -> Contact List; returns the keys pressed (from the top of each list), to replay on a second client. */
    static List<String> open(Emu emu) {
        List<String> keys = new ArrayList<>();
        String[][] steps = {{"Email", "Web", "Chat", "Apps"}, {"Contact List"}};
        for (String[] step : steps) {
            emu.waitText(step);
            keys.add("wait " + String.join("|", step));
            for (int i = 0; i < 6; i++) {
                emu.press("UP");
                keys.add("UP");
            }
            for (int i = 0; !shows(emu, step[0]); i++) {
                if (i == 20) fail("no " + step[0] + " in\n" + emu.text());
                emu.press("DOWN");
                keys.add("DOWN");
            }
            emu.press("SELECT");
            keys.add("SELECT");
        }
        emu.waitText("Contacts");
        return keys;
    }

    static boolean shows(Emu emu, String text) {
        unnamed.ViewItem item = ((unnamed.MessageListScreen) unnamed.Screen.navigator.activeScreen).getFocusedItem();
        return item != null && EmailAccountsTest.shows(item, text);
    }

    /** A second client with a fresh RMS, logged in as alice and at its home screen. */
    static Emu.Child second(StubServer server) throws Exception {
        int sessions = server.sessions("alice").size();
        Emu.Child c = Emu.spawn(null, props(server));
        for (int i = 0; i < 100 && server.sessions("alice").size() == sessions; i++) Thread.sleep(100);
        for (int i = 0; i < 80 && !(c.text().contains("Email") && c.text().contains("Apps")); i++) {
            String text = c.text();
            if (i % 12 == 11 && text.contains("Back")) c.command("Back");
            if (i % 40 == 39 && text.contains("Apps")) c.command("Refresh");
            Thread.sleep(250);
        }
        return c;
    }

    /** Opens the contact list of a second client with the keys open() pressed. */
    static void open(Emu.Child c, List<String> keys) {
        for (String k : keys) {
            if (k.startsWith("wait ")) c.waitText(k.substring(5).split("\\|"));
            else c.press(k);
        }
        c.waitText("Contacts");
    }

    /** Moves the focus to the contact row showing this name and selects it. */
    static void select(Emu emu, String name) {
        emu.waitText(name);
        for (int i = 0; i < 30; i++) {
            unnamed.ViewItem item = ((unnamed.MessageListScreen) unnamed.Screen.navigator.activeScreen).getFocusedItem();
            if (item instanceof unnamed.ListItem && name.equals(((unnamed.ListItem) item).getColumnText(0))) {
                emu.press("SELECT");
                return;
            }
            emu.press(i < 10 ? "UP" : "DOWN");
        }
        fail("no contact " + name + " in\n" + emu.text());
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

    @Test
    public void listFromTheServerKeptInRms() throws Exception {
        StubServer server = LoginTest.server(Emu.loopback());
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        ContactsPart.put(server.users(), "alice", new String[] {"", "", "Carol Jones", "", "5550202", ""});
        ContactsPart.put(server.users(), "alice", new String[] {"", "bob@example.org", "Bob Stone", "5550101", "", ""});
        // a first run gets the list after login and keeps it in its RMS
        java.io.File home = java.nio.file.Files.createTempDirectory("emu").toFile();
        try (Emu.Child first = Emu.spawn(home, props(server))) {
            for (int i = 0; i < 100 && server.sessions("alice").isEmpty(); i++) Thread.sleep(100);
            Thread.sleep(3000);
        }
        // the server forgets those two (no deletions) and gets another: the next run shows all three
        User alice = server.users().get("alice");
        for (String[] c : ContactsPart.list(server.users(), "alice")) alice.set("contact." + c[0], null);
        server.users().save(alice);
        ContactsPart.put(server.users(), "alice", new String[] {"", "", "Ann Lee", "5550404", "", ""});
        Emu emu = Emu.start(home, props(server));
        LoginTest.awaitLogin();
        awaitCount(3);
        // what the email menu's Contact List calls (a restarted MIDlet's home screen shows no items yet: a home issue)
        emu.onEventThread(() -> ((unnamed.ContactInterface) unnamed.ServiceRegistry.get("ContactInterface")).onRefresh());
        String text = emu.waitText("Ann Lee", "5550404", "Bob Stone", "bob@example.org", "Carol Jones", "5550202");
        assertTrue(text.indexOf("Ann Lee") < text.indexOf("Bob Stone") && text.indexOf("Bob Stone") < text.indexOf("Carol Jones"));
    }
}
