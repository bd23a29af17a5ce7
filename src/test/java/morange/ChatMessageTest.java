package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.ChatPart;
import stubs.server.StubServer;

/** Job 23: a message typed on one client reaches the other (new-message banner, # opens the chat, again for later messages); an empty one is not sent. */
public class ChatMessageTest {
    @Test
    public void sendAndReceiveWithBanner() throws Exception {
        String addr = Emu.loopback();
        StubServer server = ChatSteps.server(addr, "alice", "alice@msn", "bob", "bob@msn");
        server.chat.addBuddy("alice", server.chat.accounts("alice").get(0), "bob@msn");
        Emu emu = ChatSteps.start(addr, "alice");
        ChatSteps.openChat(emu);
        ChatSteps.select(emu, "alice@msn");
        ChatSteps.waitCommand(emu, "Logout");
        try (Emu.Child bob = ChatSteps.spawn(addr, "bob")) {
            bob.press("DOWN");
            bob.press("SELECT"); // signs bob@msn in
            ChatSteps.select(emu, "bob"); // online now, under its user's name
            emu.waitText("Started at");
            emu.press("SELECT");
            ChatSteps.enter(emu, "hello bob");
            emu.waitText("hello bob");

            bob.waitText("You have a new chat message.");
            bob.keyboard('#', '3'); // shift+3 on the PC keyboard, shift let go first
            bob.waitText("alice", "hello bob");

            for (String line : new String[] {"again bob", "third bob"}) { // back to the buddy list, a new message, # again
                bob.command("Back");
                bob.waitText("bob@msn");
                emu.press("SELECT");
                ChatSteps.enter(emu, line);
                emu.waitText(line);
                bob.waitText("You have a new chat message.");
                bob.keyboard('#', '3');
                bob.waitText("alice", line);
            }

            emu.press("SELECT");
            ChatSteps.enter(emu, "");
            Thread.sleep(1000);
            assertEquals("[alice@msn -> bob@msn: hello bob, alice@msn -> bob@msn: again bob, alice@msn -> bob@msn: third bob]", server.chat.messages.toString());
            assertEquals(3, emu.text().split("<", -1).length - 1);
        }
    }
}
