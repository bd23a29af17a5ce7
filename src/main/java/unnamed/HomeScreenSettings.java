/*
 * A settings screen for four HomeScreen alert switches, shown as checkboxes under an Alerts
 * heading and a separator. The save command writes each choice to the static HomeScreen field and
 * to ConfigStore, then hides the screen.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class HomeScreenSettings extends MessageListScreen {

	private CheckBoxItem showHiddenOption;
	private CheckBoxItem vibrationOption;
	private CheckBoxItem backlightOption;
	private CheckBoxItem audioAlertOption;

	/**
	 * Checkboxes start from the current HomeScreen values, so the screen always opens showing
	 * saved state.
	 */
	public HomeScreenSettings() {
		super(Localizer.translate("Home Screen Settings"), null, false);

		showHiddenOption = new CheckBoxItem(this, Localizer.translate("Show up app. if hidden"), HomeScreen.bringToForeground);
		vibrationOption = new CheckBoxItem(this, Localizer.translate("Enable vibration"), HomeScreen.vibrationEnabled);
		backlightOption = new CheckBoxItem(this, Localizer.translate("Enable backlight flashing"), HomeScreen.backlightEnabled);
		audioAlertOption = new CheckBoxItem(this, Localizer.translate("Enable audio alert"), HomeScreen.audioAlertEnabled);

		// The audio switch is visible only when the app reports ready. saveSettings checks the
		// same condition, so a hidden box never overwrites the stored value.
		audioAlertOption.setVisible(MORANGE.instance.isReady());

		addTextItem(Localizer.translate("Alerts"), 19);
		addItem(new SeparatorItem(this, 1));

		addItem(showHiddenOption);
		addItem(vibrationOption);
		addItem(backlightOption);
		addItem(audioAlertOption);

		buildDefaultItems();
	}

	/**
	 * Each setting is copied to HomeScreen and persisted as "1" or "0" under its own key.
	 */
	private void saveSettings() {
		// The in-memory field and the stored value are set from the same checkbox, so they stay
		// equal after a save.
		HomeScreen.bringToForeground = showHiddenOption.checked;
		ConfigStore.save(HomeScreen.foregroundKey, HomeScreen.bringToForeground ? "1" : "0");

		HomeScreen.vibrationEnabled = vibrationOption.checked;
		ConfigStore.save(HomeScreen.vibrateKey, HomeScreen.vibrationEnabled ? "1" : "0");

		HomeScreen.backlightEnabled = backlightOption.checked;
		ConfigStore.save(HomeScreen.backlightKey, HomeScreen.backlightEnabled ? "1" : "0");

		if (MORANGE.instance.isReady()) {
			HomeScreen.audioAlertEnabled = audioAlertOption.checked;
			ConfigStore.save(HomeScreen.audioAlertKey, HomeScreen.audioAlertEnabled ? "1" : "0");
		}
	}

	public final void populateCommands(Vector commands) {
		addCommandSorted(commands, saveCommand);
	}

	public final boolean handleCommand(Command command) {
		if (command == saveCommand) {
			saveSettings();
			onHide();
			return true;
		}
		// Any command other than save returns false, leaving it unhandled here.
		return false;
	}
}
