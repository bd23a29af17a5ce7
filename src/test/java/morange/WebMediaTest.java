package morange;

import static org.junit.Assert.*;

import java.util.List;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;
import stubs.server.StubServer;
import unnamed.Body;
import unnamed.Screen;
import unnamed.WebPage;

/** Jobs 17 and 18: images off, fetch images, view an image; copy the page URL, email the page, web settings. */
public class WebMediaTest {
    static Body image(String name) {
        for (Object o : WebTest.page().items) {
            if (o instanceof Body && ((Body) o).linkUrl != null && ((Body) o).linkUrl.endsWith(name)) return (Body) o;
        }
        return null;
    }

    @Test
    public void imagesCopyEmailSettings() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = WebTest.start(addr);
        String site = server.web.site().url();
        List<String> requests = server.web.requests;

        // job 17: images off: a page's image is not fetched until Fetch images
        WebTest.menu(emu, "More", "Images: On");
        assertFalse(WebPage.showImages);
        WebTest.select(emu, "About this site");
        emu.waitText("Orange trees grow in warm places.");
        WebTest.waitIdle();
        Thread.sleep(1000);
        assertFalse(requests.contains("IMAGES " + site + "/photo.png"));
        assertNull(image("photo.png").image);
        WebTest.menu(emu, "More", "Fetch images");
        for (int i = 0; i < 50 && image("photo.png").image == null; i++) Thread.sleep(100);
        assertTrue(requests.contains("IMAGES " + site + "/photo.png"));
        assertEquals(64, image("photo.png").image.getWidth());
        // the item's menu applies the fetched image again (its src "/photo.png" is relative to the page)
        Body photo = image("photo.png");
        photo.image = null;
        WebTest.page().showItemMenu(photo);
        for (int i = 0; i < 50 && photo.image == null; i++) Thread.sleep(100);
        assertNotNull(photo.image);
        WebTest.menu(emu, "More", "Images: Off");
        assertTrue(WebPage.showImages);

        // view one image (the viewImage page command)
        emu.command("Back");
        WebTest.select(emu, "Page commands");
        WebTest.select(emu, "View the logo");
        emu.waitText("View Image");
        for (int i = 0; i < 50 && !requests.contains("IMAGE /logo.png"); i++) Thread.sleep(100);
        Thread.sleep(500);
        assertTrue(Screen.navigator.activeScreen instanceof unnamed.ImageDialog);
        Body shown = (Body) ((unnamed.ImageDialog) Screen.navigator.activeScreen).items.elementAt(0);
        assertEquals(48, shown.image.getWidth());
        emu.command("Back");

        // job 18: copy the page URL: it is put into a text box to copy from
        emu.waitText("Take a snapshot");
        WebTest.menu(emu, "Share", "Copy page URL");
        assertTrue(emu.current() instanceof TextBox);
        assertEquals(site + "/commands.html", ((TextBox) emu.current()).getString());
        emu.command("OK");

        // email the page: the composer gets its title and URL
        WebTest.menu(emu, "Share", "Email");
        emu.waitText("Check this out");

        // web settings: always open in tab, saved
        assertFalse(WebPage.openInTab);
        emu.onEventThread(() -> unnamed.SettingsScreen.getInstance().onShow()); // the home screen's Settings
        WebTest.select(emu, "Web");
        emu.waitText("Web Settings", "Always open in tab");
        WebTest.select(emu, item -> item instanceof unnamed.CheckBoxItem && WebTest.shown(item).equals("Always open in tab"), "Always open in tab");
        emu.command("Save");
        assertTrue(WebPage.openInTab);
        assertEquals("1", unnamed.ConfigStore.load("WEB_ALWAYS_OPEN_IN_TAB"));
    }
}
