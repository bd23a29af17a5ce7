package morange;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import stubs.server.StubServer;

/** Job 34: reading an email: from, to, cc, subject, date, body and its attachment (a file picked through FileConnection). */
public class EmailReadTest {
    @Test
    public void readsHeadersBodyAndAttachment() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        EmailAccountsTest.account(server, "alice", "alice@stand.in|Alice");
        File root = Files.createTempDirectory("fs").toFile();
        new File(root, "c").mkdirs();
        Files.write(new File(root, "c/notes.txt").toPath(), "first line\nsecond line".getBytes());
        Emu emu = EmailAccountsTest.start(addr);
        // the phone's file system (JSR-75) over root
        Map<String, String> fs = new HashMap<>();
        fs.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(fs);
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        EmailAccountsTest.openEmail(emu);
        EmailAccountsTest.select(emu, "Compose Email");
        EmailAccountsTest.fill(emu, "To", "alice@stand.in");
        EmailAccountsTest.fill(emu, "Cc", "Carol <carol@else.org>");
        EmailAccountsTest.fill(emu, "Subject", "Minutes");
        EmailAccountsTest.fill(emu, "Message", "See the notes.");
        emu.command("Attach file");
        EmailAccountsTest.select(emu, "c/");
        EmailAccountsTest.select(emu, "notes.txt");
        emu.waitText("Attachment: notes.txt");
        emu.command("Send");
        emu.waitText("Minutes");
        // the received copy is the newest row
        emu.press("UP");
        emu.press("UP");
        emu.press("SELECT");
        String mail = emu.waitText("From: Alice <alice@stand.in>", "alice@stand.in", "Cc: Carol", "Minutes", "Date:", "See the notes.",
                "Attachment: notes.txt (22 bytes)");
        emu.shot().save(new File("target/email-read.png"));
        assertFalse(mail.contains("Status:"));
        assertEquals(1, server.email.mailbox("alice").stream().filter(m -> !m.sent).findFirst().get().status);
        EmailAccountsTest.select(emu, "Attachment: notes.txt (22 bytes)");
        emu.waitText("notes.txt", "first line", "second line");
    }
}
