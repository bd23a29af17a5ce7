package morange;

import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import stubs.server.ContactsPart;
import stubs.server.StubServer;

/** A screen with more than two commands offers them in MicroEmulator's own Menu list; a pick runs on the screen it came from. */
public class MenuListTest {
    @Test
    public void newContactFromTheMenuReturnsToTheList() throws Exception {
        StubServer server = LoginTest.server(Emu.loopback());
        ContactsPart.put(server.users(), "alice", new String[] {"", "", "Dora Diaz", "5550303", "", ""}); // no import offer
        Emu emu = ContactListTest.login(server);
        ContactListTest.open(emu);
        emu.waitText("Dora Diaz", "Menu");
        for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
            if (((SoftButton) o).getCommand() == CommandManager.CMD_MENU) emu.press(((SoftButton) o).getName());
        }
        emu.waitText("New", "Import");
        List menu = (List) emu.current();
        while (!menu.getString(menu.getSelectedIndex()).equals("New")) emu.press("DOWN");
        emu.press("SELECT");

        emu.waitText("New Contact", "Name");
        ContactEditTest.fill(emu, "Bob Stone");
        emu.waitText("Bob Stone", "Dora Diaz");
        assertSame(unnamed.Screen.navigator, emu.current());
    }
}
