package morange;

import static org.junit.Assert.*;

import java.nio.file.Files;
import org.junit.Test;
import stubs.server.StubServer;

/** Job 25: a mochatroom:EnterRoom link joins a room: members shown, entered/left notices, posts reach the other client, leaving. */
public class ChatRoomTest {
    @Test
    public void enterPostLeave() throws Exception {
        String addr = Emu.loopback();
        StubServer server = new StubServer(addr, Files.createTempDirectory("stub").toFile());
        for (String user : new String[] {"alice", "bob"}) {
            server.users().add(user, "secret");
            server.home.put(user, 2, "Lobby", "Chat room", "mochatroom:EnterRoom?id=1&key=&name=Lobby", 0);
        }
        server.start();
        Emu emu = ChatSteps.start(addr, "alice");
        ChatSteps.select(emu, "Lobby");
        emu.waitText("Lobby", "Entered at", "Users in this chatroom: alice");
        assertEquals("[alice]", server.chat.members(1).toString());

        try (Emu.Child bob = Emu.spawn(null, "SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=bob", "PASSWORD=secret")) {
            bob.waitText("Welcome, ", "Chat room"); // the home page, with the room's home item on top
            Thread.sleep(500);
            for (int i = 0; i < 3; i++) bob.press("UP");
            bob.press("SELECT");
            bob.waitText("Users in this chatroom: ");
            emu.waitText("bob bob@vendor.example has", "entered.");

            bob.press("SELECT");
            bob.type("hi all");
            bob.command("OK");
            emu.waitText("bob bob@vendor.example >", "hi all");
            assertEquals("[bob -> Lobby: hi all]", server.chat.messages.toString());

            bob.command("End chat");
            emu.waitText("left.");
            assertEquals("[alice]", server.chat.members(1).toString());
        }
    }
}
