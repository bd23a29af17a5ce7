package morange;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import stubs.server.StubServer;
import stubs.server.User;

/** scratch */
public class EmailScratchTest {
    static String f() {
        unnamed.ViewItem it = ((unnamed.MessageListScreen) unnamed.Screen.navigator.activeScreen).getFocusedItem();
        return it == null ? "null" : EmailAccountsTest.shown(it);
    }
    @Test
    public void scratch() throws Exception {
        String addr = Emu.loopback();
        StubServer server = LoginTest.server(addr);
        User u = server.users().get("alice");
        u.set("email.accounts", "alice@stand.in|Alice");
        server.users().save(u);
        Emu emu = EmailAccountsTest.start(addr);
        System.out.println("HOME:\n" + emu.text() + "\nFOCUS " + f());
        for (int i = 0; i < 5; i++) { emu.press("DOWN"); System.out.println("FOCUS " + f()); }
        EmailAccountsTest.select(emu, "Email accounts");
        emu.waitText("Add account");
        System.out.println("PAGE FOCUS " + f());
        for (int i = 0; i < 4; i++) { emu.press("DOWN"); System.out.println("FOCUS " + f()); }
    }
}
