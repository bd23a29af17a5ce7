package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;

/** Job 7: home items pushed on channel 32 (add, update, remove, with the alert sound and vibration) and an item activated. */
public class HomeItemsTest {
    @Test
    public void pushedItemsAddUpdateRemoveAndActivate() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        server.home.put("alice", 7, "Hello", "first item", "native:tel:123", 1);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr, "USERNAME=alice", "PASSWORD=secret");
        LoginTest.awaitHome(emu);
        emu.waitText("Hello", "first item");
        assertTrue(javax.microedition.media.AmrPlayer.played.contains("audio/amr 6")); // the alert sound
        assertFalse(Emu.HarnessDevice.vibrations.isEmpty()); // and vibration
        server.home.put("alice", 8, "Second", "another", "native:tel:456", 2);
        emu.waitText("Second", "another");
        server.home.put("alice", 7, "Hello", "changed", "native:tel:123", 1);
        emu.waitText("changed");
        assertFalse(emu.text().contains("first item"));
        emu.command("Refresh"); // the page reload keeps the items, once each
        Thread.sleep(1500);
        emu.waitText("Welcome, ", "changed", "another");
        int rows = 0;
        for (Object row : unnamed.HomeScreen.getInstance().items) {
            if (row instanceof unnamed.ListItemView && ((unnamed.ListItemView) row).offsetX == 7) rows++;
        }
        assertEquals(1, rows);
        server.home.remove("alice", 8);
        for (int i = 0; i < 50 && emu.text().contains("Second"); i++) Thread.sleep(100);
        assertFalse(emu.text().contains("Second"));
        LoginTest.select(emu, "Hello");
        for (int i = 0; i < 50 && emu.text().contains("Hello"); i++) Thread.sleep(100);
        assertTrue(emu.platformRequests.contains("tel:123"));
        assertFalse(emu.text().contains("Hello"));
    }
}
