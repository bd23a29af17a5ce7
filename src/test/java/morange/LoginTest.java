package morange;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import stubs.server.StubServer;

public class LoginTest {
    @Test
    public void logsInThroughTheLoginForm() throws Exception {
        String addr = Emu.loopback();
        StubServer server = new StubServer(addr, Files.createTempDirectory("stub").toFile());
        server.users().add("alice", "secret");
        server.start();
        Emu emu = Emu.start("SERVER=" + addr, "SERVER_VIP=" + addr);
        emu.waitText("Login");
        emu.press("DOWN"); emu.press("DOWN"); emu.press("DOWN");
        emu.press("SELECT");
        emu.waitText("Username", "Password");
        System.out.println("FORM1:\n" + emu.text() + "\nCMDS " + emu.commands());
        emu.shot().save(new File("target/form.png"));
        emu.press("SELECT");
        System.out.println("AFTER SELECT current=" + emu.current());
        emu.type("alice");
        System.out.println("CMDS " + emu.commands());
        emu.command("OK");
        emu.press("DOWN");
        emu.press("SELECT");
        emu.type("secret");
        emu.command("OK");
        System.out.println("FORM2:\n" + emu.text() + "\nCMDS " + emu.commands());
        emu.command("Login");
        for (int i = 0; i < 50 && Main.MORANGE.instance.loginState != 1; i++) Thread.sleep(200);
        Thread.sleep(1500);
        System.out.println("AFTER:\n" + emu.text() + "\nCMDS " + emu.commands() + " state=" + Main.MORANGE.instance.loginState);
        emu.shot().save(new File("target/afterlogin.png"));
        assertEquals(1, Main.MORANGE.instance.loginState);
    }
}
