package morange;

import static org.junit.Assert.*;

import java.nio.file.Files;
import org.junit.Test;
import stubs.server.StubServer;

/** Job 26: a room's chat calls the CommunityInterface: Participants, Properties, send text, close (the room is left). */
public class ChatCommunityTest {
    @Test
    public void participantsPropertiesSendClose() throws Exception {
        String addr = Emu.loopback();
        StubServer server = new StubServer(addr, Files.createTempDirectory("stub").toFile());
        server.users().add("alice", "secret");
        server.home.put("alice", 2, "Music", "Chat room", "mochatroom:EnterRoom?id=2&key=&name=Music", 0);
        server.start();
        Emu emu = ChatSteps.start(addr, "alice");
        ChatSteps.select(emu, "Music");
        emu.waitText("Music", "Users in this chatroom: alice");

        emu.command("Participants");
        emu.waitText("Participants", "alice");
        emu.command("Back");
        emu.command("Properties");
        emu.waitText("Music", "ID: 2", "Users in this chatroom: 1");
        emu.press("SELECT");

        emu.press("SELECT");
        ChatSteps.enter(emu, "hello room");
        emu.waitText("hello room");
        for (int i = 0; i < 50 && server.chat.messages.isEmpty(); i++) Thread.sleep(100);
        assertEquals("[alice -> Music: hello room]", server.chat.messages.toString());

        emu.command("End chat");
        for (int i = 0; i < 50 && !server.chat.members(2).isEmpty(); i++) Thread.sleep(100);
        assertTrue(server.chat.members(2).isEmpty());
    }
}
