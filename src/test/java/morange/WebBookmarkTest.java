package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;
import unnamed.BookmarksScreen;
import unnamed.HistoryScreen;
import unnamed.WebBookmark;
import unnamed.WebHistoryItem;

/** Jobs 15 and 16: bookmarks added, shown on the start page, edited and opened; history listed and opened. */
public class WebBookmarkTest {
    static java.util.function.Predicate<unnamed.ViewItem> row(String title) {
        return item -> item instanceof WebBookmark && title.equals(((WebBookmark) item).title);
    }

    @Test
    public void bookmarksAndHistory() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = WebTest.start(addr);
        String site = server.web.site().url();

        // job 15: add a bookmark of the page, shown on the start page
        WebTest.menu(emu, "More", "Add bookmark");
        emu.waitText("Edit Bookmark", "Show in homepage");
        WebTest.select(emu, item -> item instanceof unnamed.CheckBoxItem, "Show in homepage");
        emu.command("Save");
        emu.waitText("Welcome to the stand-in web.");
        assertEquals(1, BookmarksScreen.getInstance().items.size());
        emu.command("Homepage");
        emu.waitText("Input address or search");
        WebTest.focus(emu, row("Stand-in site"), "the bookmark on the start page");
        emu.waitText("Bookmarks", "Stand-in site");

        // edit it in the bookmarks list, then open it
        emu.command("Bookmarks");
        WebTest.focus(emu, row("Stand-in site"), "the bookmark");
        emu.command("Edit");
        emu.waitText("Edit Bookmark");
        WebRegisterTest.fillField(emu, 0, "My site");
        emu.command("Save");
        emu.waitText("My site");
        assertFalse(emu.text(), emu.text().contains("Stand-in site"));
        assertEquals(1, BookmarksScreen.getInstance().items.size());
        WebTest.select(emu, row("My site"), "the edited bookmark");
        emu.waitText("Welcome to the stand-in web.");
        assertEquals(site + "/", WebTest.page().getPageUrl());

        // job 16: visited pages are listed in the history and open from there
        WebTest.select(emu, "About this site");
        emu.waitText("Orange trees grow in warm places.");
        emu.command("Homepage");
        emu.waitText("Input address or search");
        emu.command("History");
        emu.waitText("History", "About", "Stand-in site");
        assertTrue(HistoryScreen.getInstance().items.size() >= 2);
        assertTrue(HistoryScreen.getInstance().items.elementAt(0) instanceof WebHistoryItem);
        WebTest.select(emu, row("About"), "About in the history");
        emu.waitText("Orange trees grow in warm places.");
        assertEquals(site + "/about.html", WebTest.page().getPageUrl());
    }
}
