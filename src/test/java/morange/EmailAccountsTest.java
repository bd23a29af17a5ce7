package morange;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;
import stubs.server.StubServer;
import stubs.server.User;
import unnamed.EmailAccountsScreen;
import unnamed.MessageListScreen;
import unnamed.Screen;
import unnamed.ViewItem;

/** Job 32: the email accounts: added through the server's page, listed in Email, refreshed from the server. */
public class EmailAccountsTest {
    /** Whether a row shows text: a form field's label, a row's title or lines, or the item's text. */
    static boolean shows(ViewItem item, String text) {
        if (item instanceof unnamed.MenuItem && (text.equals(((unnamed.MenuItem) item).getText(0)) || text.equals(((unnamed.MenuItem) item).getText(1)))
                || item instanceof unnamed.ListItem && text.equals(((unnamed.ListItem) item).getColumnText(0))) {
            return true;
        }
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : new String[] {"label5", "line1", "rightText", "text"}) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    if (text.equals(f.get(item))) return true;
                } catch (ReflectiveOperationException e) {
                    // not this class's field
                }
            }
        }
        return false;
    }

    /** Moves the focus of the active list onto the item showing text (down from the top). */
    static void focus(Emu emu, String text) {
        for (int i = 0; i < 100; i++) {
            ViewItem item = ((MessageListScreen) Screen.navigator.activeScreen).getFocusedItem();
            if (item != null && shows(item, text)) return;
            if (i % 50 == 0) Emu.pause(500);
            emu.press(i % 50 < 20 ? "UP" : "DOWN");
        }
        StringBuilder rows = new StringBuilder();
        for (Object o : ((MessageListScreen) Screen.navigator.activeScreen).items) rows.append(o.getClass().getSimpleName()).append(':').append(WebTest.shown(o)).append('\n');
        fail("no item " + text + " in\n" + emu.text() + "\nrows:\n" + rows);
    }

    static void select(Emu emu, String text) {
        focus(emu, text);
        emu.press("SELECT");
    }

    /** Types value into the form field labelled label. */
    static void fill(Emu emu, String label, String value) {
        select(emu, label);
        emu.type(value);
        emu.command("OK");
    }

    /** Logs alice in and leaves the start screen for the home screen. */
    static Emu start(String addr) throws Exception {
        return start(addr, "alice", "secret");
    }

    static Emu start(String addr, String user, String password) throws Exception {
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=" + user, "PASSWORD=" + password);
        LoginTest.awaitLogin();
        for (int i = 0; i < 80 && !emu.text().contains("Email"); i++) {
            if (emu.text().contains("Home, web") && emu.commands().contains("Back")) {
                try { emu.command("Back"); } catch (AssertionError leftByItself) { } // the start screen may leave on its own meanwhile
            }
            if (i == 20 && emu.commands().contains("Refresh")) emu.command("Refresh");
            Thread.sleep(250);
        }
        return emu;
    }

    /** Gives user an email account on the stand-in ("address|name"). */
    static void account(StubServer server, String user, String account) throws Exception {
        User u = server.users().get(user);
        u.set("email.accounts", account);
        server.users().save(u);
    }

    /** Home -> Email: the email menu. */
    static void openEmail(Emu emu) {
        select(emu, "Email");
        emu.waitText("Email List", "Email Accounts");
    }

    /** Home -> Email: with no account and no email yet, the server's account page opens; adds address there. */
    static void addAccount(Emu emu, String address, String name) {
        select(emu, "Email");
        emu.waitText("No email accounts yet", "Add account");
        fill(emu, "Email address", address);
        fill(emu, "Your name", name);
        select(emu, "Add account");
        emu.waitText("Account added: " + address);
    }

    @Test
    public void addListRefresh() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = start(addr);
        addAccount(emu, "alice@stand.in", "Alice");
        assertEquals("alice@stand.in|Alice", server.users().get("alice").get("email.accounts"));
        select(emu, "Show in Email");
        emu.waitText("Email Accounts", "alice@stand.in", "Alice");
        emu.shot().save(new File("target/email-accounts.png"));
        emu.command("Back");
        // an account added elsewhere shows after Refresh list
        User alice = server.users().get("alice");
        alice.set("email.accounts", alice.get("email.accounts") + "\nwork@stand.in|Alice at work");
        server.users().save(alice);
        select(emu, "Refresh list");
        select(emu, "Show in Email");
        emu.waitText("alice@stand.in", "work@stand.in", "Alice at work");
        assertEquals(2, EmailAccountsScreen.getInstance().contacts.size());
        emu.command("Back");
        select(emu, "Email");
        emu.waitText("Compose Email", "Email List", "Email Accounts");
    }
}
