package morange;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import stubs.server.StubServer;
import unnamed.BrowserPage;
import unnamed.MessageListScreen;
import unnamed.Screen;
import unnamed.ViewItem;

/** Jobs 10 and 11: a URL typed on the web start page opens in a tab; links, back, forward, refresh, stop; an empty URL. */
public class WebTest {
    /** Home -> Web: the home page's "Web" link (moapp:moweb:Home) opens the stand-in site in a tab. */
    static void openWeb(Emu emu) throws InterruptedException {
        LoginTest.awaitHome(emu);
        LoginTest.select(emu, "Web");
        emu.waitText("Stand-in site", "Welcome to the stand-in web.");
    }

    static Emu start(String addr) throws Exception {
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret");
        LoginTest.awaitLogin();
        openWeb(emu);
        return emu;
    }

    /** The text an item of a page shows. */
    static String shown(Object item) {
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : new String[] {"text", "line1", "label4"}) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    Object v = f.get(item);
                    if (v instanceof String && !((String) v).isEmpty()) return (String) v;
                } catch (ReflectiveOperationException e) {
                    // not this one
                }
            }
        }
        return "";
    }

    /** Moves the focus to the item showing text and selects it. */
    static void select(Emu emu, String text) {
        emu.waitText(text);
        select(emu, item -> shown(item).startsWith(text), text);
    }

    /** Moves the focus to the first item that is wanted and selects it. */
    static void select(Emu emu, java.util.function.Predicate<ViewItem> wanted, String what) {
        focus(emu, wanted, what);
        emu.press("SELECT");
    }

    /** Moves the focus to the first item that is wanted. */
    static void focus(Emu emu, java.util.function.Predicate<ViewItem> wanted, String what) {
        for (int i = 0; i < 40; i++) {
            ViewItem item = ((MessageListScreen) Screen.navigator.activeScreen).getFocusedItem();
            if (item != null && wanted.test(item)) return;
            emu.press(i < 15 ? "UP" : "DOWN");
        }
        fail("no item " + what + " in\n" + emu.text());
    }

    /** The index-th item of a type on the active screen. */
    static ViewItem nth(Class<?> type, int index) {
        for (Object o : ((MessageListScreen) Screen.navigator.activeScreen).items) {
            if (type.isInstance(o) && index-- == 0) return (ViewItem) o;
        }
        return null;
    }

    /** Opens the start page (Homepage) and enters url in its cleared address field. */
    static void enterUrl(Emu emu, String url) {
        emu.command("Homepage");
        emu.waitText("Input address or search");
        ViewItem address = nth(unnamed.TextItem.class, 0);
        select(emu, item -> item == address, "the address field");
        emu.onEventThread(() -> ((javax.microedition.lcdui.TextBox) emu.current()).setString("")); // the user clears the field
        emu.type(url);
        emu.command("OK");
    }

    /** Opens the menu command's submenu (null: the dialog open now) and picks entry. */
    static void menu(Emu emu, String command, String entry) {
        if (command != null) emu.command(command);
        for (int i = 0; i < 20; i++) {
            unnamed.AlertDialog d = Screen.navigator.activeScreen.menu;
            if (d != null && entry.equals(((javax.microedition.lcdui.Command) d.commands.elementAt(d.selectedIndex)).getLabel())) {
                emu.press("SELECT");
                return;
            }
            emu.press("DOWN");
        }
        fail("no " + entry + " under " + command + ":\n" + emu.text());
    }

    static BrowserPage page() {
        assertTrue("a browser page shows", Screen.navigator.activeScreen instanceof BrowserPage);
        return (BrowserPage) Screen.navigator.activeScreen;
    }

    static void waitIdle() throws InterruptedException {
        for (int i = 0; i < 100 && Screen.navigator.activeScreen instanceof BrowserPage
                && ((BrowserPage) Screen.navigator.activeScreen).loader.isLoading(); i++) Thread.sleep(100);
    }

    static long count(List<String> requests, String line) {
        return requests.stream().filter(line::equals).count();
    }

    @Test
    public void typedUrlLinksBackForwardRefreshStop() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = start(addr);
        String site = server.web.site().url();
        List<String> requests = server.web.requests;

        // job 10: a URL typed on the start page opens in a tab, title and text from the site
        enterUrl(emu, addr + ":8090/about.html");
        emu.waitText("About", "Orange trees grow in warm places.");
        assertTrue(requests.contains("GET " + site + "/about.html"));
        assertEquals(2, unnamed.WebPage.getInstance().controllers.size());

        // job 11: follow a link, back, forward, refresh
        select(emu, "Home");
        emu.waitText("Welcome to the stand-in web.");
        emu.command("Back");
        emu.waitText("Orange trees grow in warm places.");
        menu(emu, "More", "Go forward");
        emu.waitText("Welcome to the stand-in web.");
        waitIdle();
        long before = count(requests, "GET " + site + "/");
        emu.command("Refresh");
        waitIdle();
        assertEquals(before + 1, count(requests, "GET " + site + "/"));

        // stop: a slow page is cancelled, the page before stays
        select(emu, "A slow page");
        emu.command("Stop");
        waitIdle();
        ChatSteps.waitCommand(emu, "Refresh");
        for (int i = 0; i < 100 && requests.stream().noneMatch(r -> r.startsWith("CANCEL ")); i++) Thread.sleep(100);
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("CANCEL ")));
        Thread.sleep(4500);
        assertFalse(emu.text().contains("This page took a while."));

        // an empty address: the code makes it "http://", the stand-in cannot open that
        enterUrl(emu, "");
        emu.waitText("Cannot open the page");
    }
}
