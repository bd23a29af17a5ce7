/*
 * Edits the email options held in EmailScreens' static fields. The constructor builds a check box
 * or text item from each current value. The save command copies every control back into its field,
 * persists it through ConfigStore, asks EmailScreens to apply the new settings and then hides the
 * screen.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class EmailSettingsScreen extends MessageListScreen {
    private CheckBoxItem showWhenHiddenBox;
    private CheckBoxItem vibrateBox;
    private CheckBoxItem backlightBox;
    private CheckBoxItem audioAlertBox;
    private CheckBoxItem alertBannerBox;
    private TextItem maxCountItem;
    private CheckBoxItem pushEmailBox;

    public EmailSettingsScreen() {
        super(Localizer.translate("Email Settings"), null, false);
        alertBannerBox = new CheckBoxItem(this, Localizer.translate("Show alert banner"), EmailScreens.alertBanner);
        showWhenHiddenBox = new CheckBoxItem(this, Localizer.translate("Show up app. if hidden"), EmailScreens.showWhenHidden);
        vibrateBox = new CheckBoxItem(this, Localizer.translate("Enable vibration"), EmailScreens.vibrate);
        backlightBox = new CheckBoxItem(this, Localizer.translate("Enable backlight flashing"), EmailScreens.backlightFlash);
        audioAlertBox = new CheckBoxItem(this, Localizer.translate("Enable audio alert"), EmailScreens.audioAlert);

        // The audio alert box is shown only while MORANGE.instance reports ready, and saveSettings
        // checks the same condition again before it stores the audio setting.
        boolean ready = MORANGE.instance.isReady();
        audioAlertBox.setVisible(ready);

        maxCountItem = new TextItem(
                this,
                Localizer.translate("Max email count") + " (" + Localizer.translate("0->unlimited") + ")",
                null,
                String.valueOf(EmailScreens.maxEmailCount),
                4,
                2,
                false,
                0
        );

        pushEmailBox = new CheckBoxItem(this, Localizer.translate("Enable push email"), EmailScreens.pushEmail);
        // Items appear in the order they are added: the count and push options first, then the
        // alert heading, a separator and the five alert boxes.
        addItem(maxCountItem);
        addItem(pushEmailBox);

        addTextItem(Localizer.translate("New email alert"), 19);
        addItem(new SeparatorItem(this, 1));
        addItem(alertBannerBox);
        addItem(showWhenHiddenBox);
        addItem(vibrateBox);
        addItem(backlightBox);
        addItem(audioAlertBox);
        buildDefaultItems();
    }

    private void saveSettings() {
        // Each setting is written to its static field before it is saved, so applySettings at the
        // end sees every new value. Check boxes are stored as "1" or "0".
        EmailScreens.alertBanner = alertBannerBox.checked;
        ConfigStore.save(EmailScreens.KEY_ALERT_BANNER, EmailScreens.alertBanner ? "1" : "0");

        EmailScreens.showWhenHidden = showWhenHiddenBox.checked;
        ConfigStore.save(EmailScreens.KEY_SHOW_WHEN_HIDDEN, EmailScreens.showWhenHidden ? "1" : "0");

        EmailScreens.vibrate = vibrateBox.checked;
        ConfigStore.save(EmailScreens.KEY_VIBRATE, EmailScreens.vibrate ? "1" : "0");

        EmailScreens.backlightFlash = backlightBox.checked;
        ConfigStore.save(EmailScreens.KEY_BACKLIGHT, EmailScreens.backlightFlash ? "1" : "0");

        if (MORANGE.instance.isReady()) {
            EmailScreens.audioAlert = audioAlertBox.checked;
            ConfigStore.save(EmailScreens.KEY_AUDIO_ALERT, EmailScreens.audioAlert ? "1" : "0");
        }

        String maxCountText = maxCountItem.getValue();
        // An empty count leaves the previous maximum and its stored value untouched. Otherwise the
        // text is parsed into the field and the same text is persisted.
        if (!StringUtil.isEmpty(maxCountText)) {
            EmailScreens.maxEmailCount = Integer.parseInt(maxCountText);
            ConfigStore.save(EmailScreens.KEY_MAX_EMAIL_COUNT, maxCountText);
        }

        EmailScreens.pushEmail = pushEmailBox.checked;
        ConfigStore.save(EmailScreens.KEY_PUSH_EMAIL, EmailScreens.pushEmail ? "1" : "0");
        EmailScreens.getInstance().applySettings();
    }

    public final void populateCommands(Vector commands) {
        addCommandSorted(commands, saveCommand);
    }

    public final boolean handleCommand(Command cmd) {
        boolean handled = false;
        // Only the save command is handled here: it saves, then closes the screen through onHide.
        // Any other command reports false.
        if (cmd == saveCommand) {
            saveSettings();
            onHide();
            handled = true;
        }
        return handled;
    }
}
