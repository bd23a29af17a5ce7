package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.ChatPart;
import stubs.server.StubServer;

/** Job 20: the chat accounts: added through the server's AddAccount page, refreshed, deleted. */
public class ChatAccountsTest {
    @Test
    public void addRefreshDelete() throws Exception {
        String addr = Emu.loopback();
        StubServer server = ChatSteps.server(addr, "alice", null);
        Emu emu = ChatSteps.start(addr, "alice");
        ChatSteps.select(emu, "Chat");
        // no account yet: the list opens the AddAccount page itself
        emu.waitText("Add a chat account", "ID", "Password");
        emu.press("DOWN");
        emu.press("SELECT");
        ChatSteps.enter(emu, "ann@msn");
        emu.press("DOWN");
        emu.press("SELECT");
        ChatSteps.enter(emu, "pw");
        emu.press("DOWN");
        emu.press("SELECT");
        emu.waitText("MSN account ann@msn", "added.");
        assertEquals("ann@msn", server.chat.accounts("alice").get(0).id);
        emu.command("Back");
        emu.command("Back");
        emu.waitText("Add account", "ann@msn", "Offline");

        server.chat.addAccount("alice", new ChatPart.Account(5, "ann@gmail", "pw"));
        ChatSteps.menu(emu, "More", "Refresh list");
        emu.waitText("ann@gmail", "Google");

        ChatSteps.focus(emu, "ann@gmail");
        emu.command("Delete");
        ChatSteps.choose(emu, "Yes");
        ChatSteps.waitGone(emu, "ann@gmail");
        for (int i = 0; i < 50 && server.chat.accounts("alice").size() > 1; i++) Thread.sleep(100);
        assertEquals(1, server.chat.accounts("alice").size());
        assertTrue(emu.text().contains("ann@msn"));
    }
}
