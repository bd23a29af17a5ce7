package morange;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import stubs.server.StubServer;
import stubs.server.Wire;
import unnamed.WebPage;

/** Jobs 12-14: search with the server's engine list; tabs open, switch and close; a form filled and submitted. */
public class WebPageTest {
    @Test
    public void searchTabsAndForm() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = WebTest.start(addr);
        String site = server.web.site().url();
        List<String> requests = server.web.requests;

        // the start page keeps its rows when left with Back and opened again
        emu.command("Homepage");
        emu.waitText("Input address or search", "Site search");
        int rows = WebPage.getInstance().items.size() - WebPage.getInstance().controllers.size(); // fixed rows, one per tab beside
        for (int i = 0; i < 2; i++) {
            emu.command("Back");
            WebTest.openWeb(emu);
            emu.command("Homepage");
            emu.waitText("Input address or search", "Site search");
            assertEquals(emu.text(), rows, WebPage.getInstance().items.size() - WebPage.getInstance().controllers.size());
        }

        // job 12: the second engine of the server's list, words typed into the search field
        WebTest.select(emu, item -> item instanceof unnamed.ChoiceItem, "the engine choice");
        emu.waitText("Site titles");
        emu.press("DOWN");
        emu.press("SELECT");
        WebTest.select(emu, item -> item == WebTest.nth(unnamed.TextItem.class, 1), "the search field");
        emu.type("about");
        emu.command("OK");
        emu.waitText("1 pages found for about");
        assertTrue(requests.contains("GET " + site + "/search?titles=1&q=about"));

        // job 13: a result opened in a new tab, switched to by the Tabs menu, closed
        int tabs = WebPage.getInstance().controllers.size();
        WebTest.focus(emu, item -> "/about.html".equals(item.label), "the About result");
        emu.command("Open in tab");
        for (int i = 0; i < 50 && WebPage.getInstance().controllers.size() <= tabs; i++) Thread.sleep(100);
        assertEquals(tabs + 1, WebPage.getInstance().controllers.size());
        Thread.sleep(1000);
        assertEquals(site + "/search?titles=1&q=about", WebTest.page().getPageUrl());
        WebTest.menu(emu, "Tabs", "About");
        emu.waitText("Orange trees grow in warm places.");
        emu.command("Close");
        for (int i = 0; i < 50 && WebPage.getInstance().controllers.size() > tabs; i++) Thread.sleep(100);
        assertEquals(tabs, WebPage.getInstance().controllers.size());

        // job 14: text field, choice, checkbox, submit -> the result page
        WebTest.enterUrl(emu, site + "/form.html");
        emu.waitText("Order", "Gift wrap");
        WebRegisterTest.fillField(emu, 0, "Ann");
        WebTest.select(emu, item -> item instanceof unnamed.ChoiceItem, "the fruit choice");
        emu.waitText("Pear");
        emu.press("DOWN");
        emu.press("SELECT");
        WebTest.select(emu, item -> item instanceof unnamed.CheckBoxItem, "the gift wrap box");
        WebTest.select(emu, "Order");
        emu.waitText("Thank you", "Name: Ann", "Fruit: pear", "Gift wrap: yes");
        assertTrue(server.web.site().received.toString(), server.web.site().received.contains("name=Ann&fruit=pear&gift=yes&submit="));

        // a choice list whose first entry has an icon (its length, then the PNG): the entries after it are read too
        byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/resources/ui/ok.png"));
        byte[] list = new Wire().i16(2).str8("apple").str8("Apple").bytes16(png).str8("pear").str8("Pear").i16(0).toByteArray();
        unnamed.ChoiceItem fruit = new unnamed.ChoiceItem(WebTest.page(), new java.io.ByteArrayInputStream(new Wire().i8(1).i8(5).bytes16(list).toByteArray()));
        assertEquals("Pear", fruit.getChoice(1));
    }
}
