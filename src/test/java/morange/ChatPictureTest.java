package morange;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import stubs.server.StubServer;

/** Job 24: chat settings saved; a camera picture and a picture file sent (their URLs follow as text); a smiley sent and drawn; the history keeps the lines. */
public class ChatPictureTest {
    @Test
    public void settingsPictureSmileyHistory() throws Exception {
        String addr = Emu.loopback();
        StubServer server = ChatSteps.server(addr, "alice", "alice@msn");
        server.chat.addBuddy("alice", server.chat.accounts("alice").get(0), "bob@msn");
        Emu emu = ChatSteps.start(addr, "alice");
        emu.waitText("Chat accounts");
        emu.command("Settings");
        ChatSteps.select(emu, "Chat");
        ChatSteps.focus(emu, "Save chat history");
        emu.press("SELECT");
        emu.command("Save");
        assertTrue(unnamed.ChatAccountsScreen.saveHistory);
        assertEquals("1", unnamed.ConfigStore.load("CHAT_SAVE_HISTORY"));
        emu.command("Back");

        ChatSteps.openChat(emu);
        ChatSteps.select(emu, "alice@msn");
        ChatSteps.waitCommand(emu, "Logout");
        ChatSteps.menu(emu, "More", "Show offline contacts");
        ChatSteps.choose(emu, "Yes");
        ChatSteps.select(emu, "bob@msn");
        ChatSteps.waitCommand(emu, "Write");

        ChatSteps.menu(emu, "Send a picture", "Take a snapshot");
        ChatSteps.waitCommand(emu, "Capture");
        emu.command("Capture");
        emu.waitText("Sending picture...", "http://");
        assertEquals(1, server.chat.pictureUrls.size());
        String url = server.chat.pictureUrls.get(0);
        for (int i = 0; i < 50 && server.chat.messages.isEmpty(); i++) Thread.sleep(100);
        assertEquals("alice@msn -> bob@msn: " + url, server.chat.messages.get(0));

        // MicroEmulator's file system (JSR-75), its root c/ in a folder of the test
        File root = Files.createTempDirectory("fs").toFile();
        new File(root, "c").mkdirs();
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", new File(root, "c/cat.png"));
        Map<String, String> fs = new HashMap<>();
        fs.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(fs);
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        ChatSteps.menu(emu, "Send a picture", "Select a file");
        ChatSteps.select(emu, "c/");
        ChatSteps.select(emu, "cat.png");
        for (int i = 0; i < 50 && server.chat.messages.size() < 2; i++) Thread.sleep(100);
        assertEquals(2, server.chat.pictureUrls.size());
        assertEquals("alice@msn -> bob@msn: " + server.chat.pictureUrls.get(1), server.chat.messages.get(1));

        emu.command("Smileys");
        ChatSteps.select(emu, ":)");
        for (int i = 0; i < 50 && server.chat.messages.size() < 3; i++) Thread.sleep(100);
        assertEquals("alice@msn -> bob@msn: :)", server.chat.messages.get(2));
        boolean drawn = false;
        for (Object item : ((unnamed.MessageListScreen) unnamed.Screen.navigator.activeScreen).items) {
            drawn |= item instanceof unnamed.Body && ":)".equals(ChatSteps.field(item, "caption"));
        }
        assertTrue("no smiley picture", drawn);

        emu.command("History");
        emu.waitText("bob@msn", "< Sending picture...", "< http://", "< :)");
        emu.command("Back");
        emu.command("End chat");
        unnamed.ChatLog log = unnamed.ChatHistory.getInstance().findLog("bob@msn");
        assertTrue("the log was not stored", log.recordId >= 0);
    }
}
