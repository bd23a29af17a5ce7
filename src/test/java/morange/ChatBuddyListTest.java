package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.ChatPart;
import stubs.server.StubServer;

/** Job 22: the buddy list: add a friend (and the same one again), show and hide offline friends, properties, delete. */
public class ChatBuddyListTest {
    @Test
    public void addShowOfflinePropertiesDeleteHide() throws Exception {
        String addr = Emu.loopback();
        StubServer server = ChatSteps.server(addr, "alice", "alice@msn");
        Emu emu = ChatSteps.signedIn(addr, server);
        ChatPart.Account account = server.chat.accounts("alice").get(0);

        ChatSteps.menu(emu, "More", "Add friend");
        ChatSteps.enter(emu, "carol@msn");
        for (int i = 0; i < 50 && server.chat.buddies("alice", account).size() < 2; i++) Thread.sleep(100);
        assertEquals("[bob@msn, carol@msn]", server.chat.buddies("alice", account).toString());

        ChatSteps.menu(emu, "More", "Show offline contacts");
        ChatSteps.choose(emu, "Yes");
        emu.waitText("bob@msn", "carol@msn", "Offline");

        ChatSteps.menu(emu, "More", "Add friend");
        ChatSteps.enter(emu, "bob@msn");
        emu.waitText("This friend is already in your list.");
        emu.press("SELECT");

        ChatSteps.focus(emu, "bob@msn");
        emu.command("Properties");
        emu.waitText("Name: bob@msn", "ID: bob@msn");
        emu.press("SELECT");

        ChatSteps.focus(emu, "carol@msn");
        emu.command("Delete");
        ChatSteps.choose(emu, "Yes");
        ChatSteps.waitGone(emu, "carol@msn");
        for (int i = 0; i < 50 && server.chat.buddies("alice", account).size() > 1; i++) Thread.sleep(100);
        assertEquals("[bob@msn]", server.chat.buddies("alice", account).toString());

        ChatSteps.menu(emu, "More", "Hide offline contacts");
        ChatSteps.waitGone(emu, "bob@msn");
    }
}
