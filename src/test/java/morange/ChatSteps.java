package morange;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import stubs.server.ChatPart;
import stubs.server.StubServer;

/** What the chat tests do as a user: open Chat from its home item, pick rows and menu entries. */
final class ChatSteps {
    private ChatSteps() {
    }

    /** A stand-in with the users (password "secret"), each with a home item "Chat" and the given MSN account (id, password "pw"). */
    static StubServer server(String addr, String... userAndAccount) throws Exception {
        StubServer server = new StubServer(addr, Files.createTempDirectory("stub").toFile());
        for (int i = 0; i < userAndAccount.length; i += 2) {
            server.users().add(userAndAccount[i], "secret");
            server.home.put(userAndAccount[i], 1, "Chat", "Chat accounts", "moim:ShowAccounts", 0);
            if (userAndAccount[i + 1] != null) {
                server.chat.addAccount(userAndAccount[i], new ChatPart.Account(1, userAndAccount[i + 1], "pw"));
            }
        }
        server.start();
        return server;
    }

    static Emu start(String addr, String user) throws Exception {
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=" + user, "PASSWORD=secret");
        LoginTest.awaitHome(emu);
        return emu;
    }

    /** Home, then its Chat item: the chat accounts. */
    static void openChat(Emu emu) {
        select(emu, "Chat");
        emu.waitText("Add account");
    }

    /** alice's account alice@msn (buddy bob@msn) signed in from her chat accounts. */
    static Emu signedIn(String addr, StubServer server) throws Exception {
        server.chat.addBuddy("alice", server.chat.accounts("alice").get(0), "bob@msn");
        Emu emu = start(addr, "alice");
        openChat(emu);
        select(emu, "alice@msn");
        waitCommand(emu, "Logout");
        return emu;
    }

    /** A second client; on its list of chat accounts, with the account at the second row. */
    static Emu.Child spawn(String addr, String user) throws Exception {
        Emu.Child child = Emu.spawn(null, "SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=" + user, "PASSWORD=secret");
        child.waitText("Welcome, ", "Chat accounts"); // the home page, with the home item on top
        Thread.sleep(500);
        for (int i = 0; i < 3; i++) child.press("UP");
        child.press("SELECT");
        child.waitText("Add account");
        return child;
    }

    private static unnamed.MessageListScreen list() {
        return (unnamed.MessageListScreen) unnamed.Screen.navigator.activeScreen;
    }

    static String title(Object row) {
        if (row instanceof unnamed.ListItem) return ((unnamed.ListItem) row).getColumnText(0);
        if (row instanceof unnamed.MenuItem) return ((unnamed.MenuItem) row).getText(0);
        return LoginTest.label(row);
    }

    /** Moves the focus to the row whose title is text and selects it. */
    static void select(Emu emu, String text) {
        emu.waitText(text);
        for (int i = 0; i < 30; i++) {
            unnamed.ViewItem item = list().getFocusedItem();
            if (item != null && text.equals(title(item))) {
                emu.press("SELECT");
                return;
            }
            emu.press(i < 10 ? "UP" : "DOWN");
        }
        fail("no row " + text + " in\n" + emu.text());
    }

    /** Moves the focus to the row whose title is text. */
    static void focus(Emu emu, String text) {
        emu.waitText(text);
        for (int i = 0; i < 30; i++) {
            unnamed.ViewItem item = list().getFocusedItem();
            if (item != null && text.equals(title(item))) return;
            emu.press(i < 10 ? "UP" : "DOWN");
        }
        fail("no row " + text + " in\n" + emu.text());
    }

    /** Picks entry in the dialog on screen (a menu, or a question's Yes/No). */
    static void choose(Emu emu, String entry) throws Exception {
        for (int i = 0; i < 50 && dialog() == null; i++) Thread.sleep(100);
        Object dialog = dialog();
        assertNotNull("no dialog on\n" + emu.text(), dialog);
        Vector commands = (Vector) field(dialog, "commands");
        for (int i = 0; i < commands.size() + 1; i++) {
            int at = (Integer) field(dialog, "selectedIndex");
            if (at >= 0 && at < commands.size() && entry.equals(((Command) commands.elementAt(at)).getLabel())) {
                emu.press("SELECT");
                return;
            }
            emu.press("DOWN");
        }
        fail("no " + entry + " in the dialog:\n" + emu.text());
    }

    /** A command of the screen, then entry of the menu it opens (e.g. More, Add friend). */
    static void menu(Emu emu, String command, String entry) throws Exception {
        emu.command(command);
        choose(emu, entry);
    }

    static Object dialog() {
        unnamed.Screen screen = unnamed.Screen.navigator.activeScreen;
        return screen == null ? null : screen.menu;
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Types text into the text box that the last key opened. */
    static void enter(Emu emu, String text) throws Exception {
        for (int i = 0; i < 50 && !emu.commands().contains("OK"); i++) Thread.sleep(100);
        emu.type(text);
        emu.command("OK");
    }

    /** Waits until the screen offers the command. */
    static void waitCommand(Emu emu, String label) throws Exception {
        for (int i = 0; i < 100 && !emu.commands().contains(label); i++) Thread.sleep(100);
        assertTrue(label + " not in " + emu.commands(), emu.commands().contains(label));
    }

    /** Waits until the screen no longer shows text. */
    static void waitGone(Emu emu, String text) throws Exception {
        for (int i = 0; i < 100 && emu.text().contains(text); i++) Thread.sleep(100);
        assertFalse(emu.text(), emu.text().contains(text));
    }
}
