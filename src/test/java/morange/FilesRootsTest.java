package morange;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import stubs.server.StubServer;
import stubs.server.User;

/** Job 37: the roots (MoSpace with its free space, your computer, shared by bob), a folder's files and sizes. */
public class FilesRootsTest {
    /** From the home screen (past the about screen start-up may leave on top): Settings, then the Files link. */
    static void openFiles(Emu emu) throws Exception {
        for (int i = 0; i < 80 && !emu.text().contains("Apps"); i++) {
            if (Main.MORANGE.instance != null && Main.MORANGE.instance.loginState == 1 && emu.text().contains("Back")) {
                emu.command("Back");
            }
            Thread.sleep(250);
        }
        emu.command("Settings");
        emu.waitText("Files");
        for (int i = 0; i < 10 && !(unnamed.SettingsScreen.getInstance().getFocusedItem().data instanceof unnamed.FilesScreens); i++) {
            emu.press("DOWN");
        }
        emu.press("SELECT");
    }

    @Test
    public void listsRootsAndAFolder() throws Exception {
        String addr = Emu.loopback();
        File data = Files.createTempDirectory("stub").toFile();
        StubServer server = new StubServer(addr, data);
        server.users().add("alice", "secret");
        User bob = server.users().add("bob", "pw");
        bob.set("files.shares", "alice|MoSpace/photos");
        server.users().save(bob);
        File pc = new File(data, "pc/Documents");
        pc.mkdirs();
        User alice = server.users().get("alice");
        alice.set("files.computer", pc.getPath());
        server.users().save(alice);
        new File(data, "files/bob/photos").mkdirs();
        File docs = new File(data, "files/alice/docs");
        docs.mkdirs();
        Files.write(new File(docs, "notes.txt").toPath(), new byte[3000]);
        new File(docs, "old").mkdir();
        server.start();
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret");
        openFiles(emu);
        emu.waitText("MoSpace", "997KB free", "Documents", "Your computer", "photos", "Shared by bob");
        emu.shot().save(new File("target/files-roots.png"));
        emu.press("SELECT");
        emu.waitText("..", "docs");
        emu.press("DOWN");
        emu.press("SELECT");
        String list = emu.waitText("..", "old", "Folder", "notes.txt", "3KB");
        emu.shot().save(new File("target/files-folder.png"));
        assertTrue(list.indexOf("old") < list.indexOf("notes.txt"));

        // the same roots after a login through the form, whose name carries the domain
        for (int i = 0; i < 10 && !emu.text().contains("Apps"); i++) emu.command("Back");
        emu.command("Logout");
        emu.press("SELECT");
        LoginTest.openLogin(emu);
        emu.command("Login");
        LoginTest.awaitHome(emu);
        assertEquals("alice@vendor.example", Main.MORANGE.instance.username);
        openFiles(emu);
        emu.waitText("MoSpace", "997KB free", "Documents", "Your computer", "photos", "Shared by bob");
    }
}
