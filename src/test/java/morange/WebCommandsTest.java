package morange;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import stubs.server.StubServer;
import unnamed.WebPage;

/** Job 19: the page commands snapshot, recordAudio, playAudio, openUrl and uploadContacts reach their handlers. */
public class WebCommandsTest {
    static void received(StubServer server, String prefix) throws InterruptedException {
        List<String> got = server.web.site().received;
        for (int i = 0; i < 100 && got.stream().noneMatch(r -> r.startsWith(prefix)); i++) Thread.sleep(100);
        assertTrue(got.toString(), got.stream().anyMatch(r -> r.startsWith(prefix)));
    }

    static void commands(Emu emu) {
        emu.command("Back");
        emu.waitText("Take a snapshot", "Record audio");
    }

    @Test
    public void pageCommands() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        stubs.server.ContactsPart.put(server.users(), "alice", new String[] {"", "bob@example.org", "Bob Stone", "5550101", "", ""});
        Emu emu = WebTest.start(addr);
        String site = server.web.site().url();
        WebTest.select(emu, "Page commands");

        // snapshot: the camera's picture is posted to the page's URL
        WebTest.select(emu, "Take a snapshot");
        emu.waitText("Please select an action");
        emu.press("SELECT"); // Take a snapshot
        emu.waitText("Capture");
        emu.command("Capture");
        emu.waitText("Uploaded", "Received snapshot.jpg:");
        received(server, "snapshot.jpg: ");
        commands(emu);

        // recordAudio: record, stop, use: the recording is posted
        WebTest.select(emu, "Record audio");
        emu.waitText("Please set phone to non-silent");
        emu.press("SELECT"); // Record
        emu.waitText("Recording");
        emu.press("SELECT"); // Stop
        emu.waitText("bytes recorded.");
        WebTest.menu(emu, null, "Use");
        emu.waitText("Uploaded", "Received recording.wav:");
        received(server, "recording.wav: ");
        commands(emu);

        // playAudio: the clip is fetched through the server and handed to the player (a machine without a
        // sound device says it cannot play it)
        WebTest.select(emu, "Play a tone");
        for (int i = 0; i < 50 && !emu.text().contains("Cannot play this audio clip."); i++) Thread.sleep(100);
        assertTrue(server.web.requests.contains("AUDIO /tone.wav"));
        if (emu.text().contains("Cannot play this audio clip.")) {
            emu.press("SELECT"); // dismisses the message
        } else {
            emu.waitText("Playing");
            WebTest.menu(emu, null, "Close");
        }

        // openUrl: the URL opens in a new tab
        int tabs = WebPage.getInstance().controllers.size();
        WebTest.select(emu, "Open About in a tab");
        emu.waitText("Orange trees grow in warm places.");
        assertEquals(tabs + 1, WebPage.getInstance().controllers.size());
        assertEquals(site + "/about.html", WebTest.page().getPageUrl());
        emu.command("Close");
        emu.waitText("Take a snapshot");

        // uploadContacts: the contacts component's data (the list the server pushed) is posted
        WebTest.select(emu, "Upload contacts");
        emu.waitText("Uploaded", "Received contacts:");
        received(server, "contacts: ");
    }
}
