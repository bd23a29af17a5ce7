package morange;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import stubs.server.StubServer;
import unnamed.FileIcons;
import unnamed.FileService;
import unnamed.ServiceRegistry;
import unnamed.PromptListener;

/** Job 39: another component's calls on "FilesInterface": openFile opens a file over its screen, cancel drops one, loadImage gives the type's icon. */
public class FilesServiceTest {
    @Test
    public void enqueueCancelAndLoadImage() throws Exception {
        String addr = Emu.loopback();
        File data = Files.createTempDirectory("stub").toFile();
        StubServer server = new StubServer(addr, data);
        server.users().add("alice", "secret");
        new File(data, "files/alice/docs").mkdirs();
        Files.write(new File(data, "files/alice/docs/plan.txt").toPath(), "Plan for Monday".getBytes("UTF-8"));
        server.start();
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret", "C=home;files");
        for (int i = 0; i < 80 && !emu.text().contains("Apps"); i++) {
            if (Main.MORANGE.instance != null && Main.MORANGE.instance.loginState == 1 && emu.text().contains("Back")) emu.command("Back");
            Thread.sleep(250);
        }
        final FileService files = (FileService) ServiceRegistry.get("FilesInterface");
        final List<String> results = new Vector<String>();
        files.registerHandler(new PromptListener() {
            public void onResult(String folder, String name, int length, boolean ok) {
                results.add(folder + "/" + name + " " + length + " " + ok);
            }

            public boolean onConfirm(boolean editing) {
                return true;
            }
        });
        assertSame(FileIcons.getImage(FileIcons.txtIcon), files.loadImage("MoSpace/docs/plan.txt"));

        emu.onEventThread(() -> {
            files.openFile("MoSpace/docs", "plan.txt", 15);
            files.cancel("MoSpace/docs", "plan.txt", 15);
        });
        Thread.sleep(2000);
        assertTrue(emu.text().contains("Apps"));
        assertTrue(results.isEmpty());

        emu.onEventThread(() -> files.openFile("MoSpace/docs", "plan.txt", 15));
        emu.waitText("Plan for Monday");
        assertEquals("[MoSpace/docs/plan.txt 15 true]", results.toString());
        emu.command("Back");
        emu.waitText("Apps");

        emu.onEventThread(() -> files.openFile("MoSpace/docs", "lost.txt", 0));
        emu.waitText("Not found.");
        assertEquals("MoSpace/docs/lost.txt -1 false", results.get(1));
    }
}
