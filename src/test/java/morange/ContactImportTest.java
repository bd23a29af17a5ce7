package morange;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import stubs.server.ContactsPart;
import stubs.server.StubServer;

/** Job 30: Import phone contacts adds the phone's address book (the PIM stand-in's file), merging a duplicate. */
public class ContactImportTest {
    @Test
    public void importMergesDuplicates() throws Exception {
        File book = Files.createTempFile("phone", ".vcf").toFile();
        Files.write(book.toPath(), String.join("\n",
                "BEGIN:VCARD", "FN:Bob Stone", "TEL;TYPE=CELL:5550101", "END:VCARD",
                "BEGIN:VCARD", "N:Jones;Carol", "EMAIL:carol@example.org", "TEL;TYPE=WORK:5550202", "END:VCARD",
                "BEGIN:VCARD", "FN:Dan Fox", "TEL;TYPE=HOME:5550303", "END:VCARD").getBytes("UTF-8"));
        System.setProperty("morange.addressbook", book.getPath());
        StubServer server = LoginTest.server(Emu.loopback());
        ContactsPart.put(server.users(), "alice", new String[] {"", "bob@example.org", "Bob Stone", "", "", ""});
        Emu emu = ContactListTest.login(server);
        ContactListTest.awaitCount(1);
        ContactListTest.open(emu);
        emu.waitText("Bob Stone");

        emu.command("Import");
        emu.waitText("Import phone contacts?");
        emu.press("SELECT");
        emu.waitText("3 phone contacts imported.");
        ContactListTest.awaitCount(3);
        emu.waitText("Bob Stone", "bob@example.org", "Carol Jones", "carol@example.org", "Dan Fox", "5550303");
        unnamed.ContactRecord bob = (unnamed.ContactRecord) unnamed.ContactsScreen.instance.contacts.elementAt(0);
        assertEquals("5550101", bob.getField((byte) 3));
        assertEquals("bob@example.org", bob.getField((byte) 1));
    }
}
