package morange;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;
import unnamed.ConfigStore;
import unnamed.HomeScreen;
import unnamed.TimeFormat;

/** Job 8: the settings list, General settings and Home screen settings: saved, applied, kept over a restart. */
public class SettingsTest {
    /** Picks the entry steps away from the current one in the choice list that select() opened. */
    static void choose(Emu emu, String list, int steps) {
        emu.waitText(list);
        for (int i = 0; i < Math.abs(steps); i++) emu.press(steps < 0 ? "UP" : "DOWN");
        emu.command("OK");
    }

    @Test
    public void generalAndHomeSettings() throws Exception {
        // a zone away from UTC: the clock choices show local time
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        Emu emu = Emu.start();
        emu.waitText("Login");
        emu.command("Settings");
        emu.waitText("General Settings", "Home Screen");
        LoginTest.select(emu, "General Settings");
        emu.waitText("Sound Volume", "Loudest", "Set clock");
        LoginTest.select(emu, "Sound Volume");
        choose(emu, "Quieter", -2);
        emu.waitText("Normal");
        // The form rebuilds the clock choices when the minute changes: keep clear of that.
        while (System.currentTimeMillis() % 60000 > 45000) Thread.sleep(500);
        LoginTest.select(emu, "Set clock");
        choose(emu, "Set clock", 1);
        LoginTest.select(emu, "Save");
        emu.waitText("Home Screen");
        assertEquals("2", ConfigStore.load("VOLUME"));
        assertEquals(60, Main.MORANGE.instance.getVolume());
        String later = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 30 * 60000L));
        assertEquals(later, TimeFormat.formatTime(System.currentTimeMillis()));

        LoginTest.select(emu, "Home Screen");
        emu.waitText("Enable vibration");
        LoginTest.select(emu, "Enable vibration");
        emu.command("Save");
        emu.waitText("General Settings");
        assertEquals("0", ConfigStore.load(HomeScreen.vibrateKey));
        assertFalse(HomeScreen.vibrationEnabled);

        LoginTest.select(emu, "General Settings");
        LoginTest.select(emu, "Connection type");
        choose(emu, "WAP", 1);
        LoginTest.select(emu, "Save");
        emu.waitText("Changes will take effect after");
        // saved again without a clock change: the clock keeps its offset
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 30 * 60000L)), TimeFormat.formatTime(System.currentTimeMillis()));

        try (Emu.Child again = Emu.spawn(emu.home)) {
            again.waitText("Login");
            again.command("Settings");
            again.waitText("General Settings");
            again.press("SELECT");
            again.waitText("Sound Volume", "Normal", "WAP");
        }
    }
}
