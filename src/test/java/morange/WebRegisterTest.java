package morange;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.server.StubServer;
import unnamed.TextItem;

/** Job 4: Register Now opens the registration page in the web component; its form makes an account that logs in. */
public class WebRegisterTest {
    static void fillField(Emu emu, int index, String text) {
        unnamed.ViewItem field = WebTest.nth(TextItem.class, index);
        WebTest.select(emu, item -> item == field, "field " + index);
        emu.onEventThread(() -> ((javax.microedition.lcdui.TextBox) emu.current()).setString("")); // the user clears it
        emu.type(text);
        emu.command("OK");
    }

    @Test
    public void registerNowMakesAnAccountThatLogsIn() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr);
        LoginTest.select(emu, "Register Now");
        emu.waitText("Register", "Username", "Password");
        fillField(emu, 0, "newbie");
        fillField(emu, 1, "pa55word");
        WebTest.select(emu, "Register");
        emu.waitText("Registered", "Account newbie is ready.");
        assertNotNull(server.users().get("newbie"));
        assertEquals("pa55word", server.users().get("newbie").password());

        emu.command("Close");
        LoginTest.openLogin(emu);
        LoginTest.fill(emu, "newbie", "pa55word");
        LoginTest.awaitLogin();
        assertEquals(1, server.sessions("newbie").size());
        emu.waitText("Welcome, newbie"); // the new user's home page, drawn without a key
    }
}
