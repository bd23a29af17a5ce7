package morange;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.Test;
import stubs.server.StubServer;

/** Job 2: the Login form against the stand-in over TCP: empty fields, a wrong password, then the right one. */
public class LoginTest {
    /** Moves the focus down the active list to the item showing this text and selects it. */
    static void select(Emu emu, String text) {
        emu.waitText(text);
        for (int i = 0; i < 30; i++) {
            unnamed.ViewItem item = ((unnamed.MessageListScreen) unnamed.Screen.navigator.activeScreen).getFocusedItem();
            if (item != null && text.equals(label(item))) { emu.press("SELECT"); return; }
            emu.press(i < 10 ? "UP" : "DOWN");
        }
        fail("no item " + text + " in\n" + emu.text());
    }

    /** The text a list row shows (each kind of row keeps it in a field of its own). */
    static String label(Object item) {
        for (String name : new String[] {"line1", "label4", "caption", "text"}) {
            try {
                java.lang.reflect.Field f = item.getClass().getDeclaredField(name);
                f.setAccessible(true);
                return (String) f.get(item);
            } catch (ReflectiveOperationException e) {
                // not this kind of row
            }
        }
        return ((unnamed.ViewItem) item).getText();
    }

    static void openLogin(Emu emu) {
        select(emu, "Login");
        emu.waitText("Username", "Password", "Auto login");
    }

    static void fill(Emu emu, String user, String pass) {
        emu.press("SELECT"); emu.type(user); emu.command("OK");
        emu.waitText(user);
        emu.press("DOWN");
        emu.press("SELECT"); emu.type(pass); emu.command("OK");
        emu.command("Login");
    }

    /** Waits until the MIDlet in this JVM is logged in. */
    static void awaitLogin() throws InterruptedException {
        for (int i = 0; i < 100 && Main.MORANGE.instance.loginState != 1; i++) Thread.sleep(100);
        assertEquals(1, Main.MORANGE.instance.loginState);
    }

    /** Waits until logged in and the home screen shows the server's home page (it replaces the splash). */
    static void awaitHome(Emu emu) throws InterruptedException {
        awaitLogin();
        unnamed.HomeScreen home = unnamed.HomeScreen.getInstance();
        for (int i = 0; i < 100 && (unnamed.Screen.navigator.activeScreen != home || home.items.isEmpty()); i++) Thread.sleep(100);
        emu.waitText("Welcome, ");
    }

    static StubServer server(String addr) throws Exception {
        StubServer server = new StubServer(addr, Files.createTempDirectory("stub").toFile());
        server.users().add("alice", "secret");
        server.start();
        return server;
    }

    @Test
    public void emptyWrongThenRightPassword() throws Exception {
        String addr = Emu.loopback();
        StubServer server = server(addr);
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr);
        openLogin(emu);
        emu.command("Login");
        emu.waitText("Please input username and", "password.");
        emu.press("SELECT");
        // the first connection drops after the login packet: the retry must log in on a new one
        server.stop();
        ServerSocket drop = new ServerSocket();
        drop.setReuseAddress(true);
        drop.bind(new java.net.InetSocketAddress(InetAddress.getByName(addr), StubServer.TCP_PORT), 1);
        new Thread(() -> {
            try (Socket s = drop.accept()) { s.getInputStream().read(new byte[64]); drop.close(); server.start(); } catch (Exception e) { }
        }).start();
        fill(emu, "alice", "wrong");
        emu.waitText("Unable to login. Please check", "username and password.");
        assertEquals(0, Main.MORANGE.instance.loginState);
        emu.press("SELECT");
        openLogin(emu);
        emu.press("DOWN");
        emu.press("SELECT"); emu.type("secret"); emu.command("OK");
        emu.command("Login");
        awaitHome(emu);
        assertEquals(1, server.sessions("alice").size());
        emu.waitText("Menu", "Apps");
    }
}
