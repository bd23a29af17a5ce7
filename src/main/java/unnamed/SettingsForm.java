package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The general settings form: auto login, connection type, sound volume and clock.
 */
public final class SettingsForm extends MessageListScreen implements Runnable {

    private MORANGE midlet;
    private CheckBoxItem autoLoginItem;
    private ChoiceItem connectionTypeItem;
    private ChoiceItem volumeItem;
    private ChoiceItem clockItem;
    private long clockTime;
    private volatile boolean clockRunning = true;
    /**
     * Priority is set relative to the save command, so the camera command sorts two places after
     * it.
     */
    private Command cameraCommand =
        new Command(Localizer.translate("Camera"),
                    Command.SCREEN, saveCommand.getPriority() + 2);

    /**
     * Builds the form from the stored settings and starts the clock thread.
     */
    public SettingsForm() {
        super(Localizer.translate("General Settings"), null, false);

        midlet = MORANGE.instance;

        // The box starts checked only when the stored default user matches the current username.
        autoLoginItem = new CheckBoxItem
            (this, Localizer.translate("Auto login for me"), StringUtil.compare
                (ConfigStore.load("DEFAULT_USER"),
                 MORANGE.instance.username) == 0);
        connectionTypeItem = NetworkCommunicator.createConnectionTypeChoice(this);
        String[] volumes = new String[MORANGE.volumeNames.length];
        for (int i = 0; i < volumes.length; ++i) {
            volumes[i] = Localizer.translate(MORANGE.volumeNames[i]);
        }
        volumeItem = new ChoiceItem
            (this, Localizer.translate("Sound Volume"), null, volumes,
             null, MORANGE.instance.volumeIndex);
        // This must run before clockItem is added below, because it is what creates clockItem; on
        // this first call there is nothing to replace.
        buildClockChoice();

        addTextItem(Localizer.translate("Network"), 19);
        addItem(new SeparatorItem(this, 1));
        addItem(autoLoginItem);
        if (!MORANGE.instance.wapOnly) {
            addItem(connectionTypeItem);
        }
        addTextItem(Localizer.translate("Miscellaneous"), 19);
        addItem(new SeparatorItem(this, 1));
        addItem(volumeItem);
        addItem(clockItem);

        if (!MORANGE.instance.wapOnly) {
            // The initial selection event is sent only when the login item is actually on the
            // form.
            onItemSelected(connectionTypeItem);
        }
        buildDefaultItems();
        (new Thread(this)).start();
    }

    /**
     * Rebuilds the clock choice each minute while the form is shown.
     */
    public final void run() {
        long lastTime = System.currentTimeMillis();
        long time;
        // Wakes once a second and rebuilds the clock choices only when the minute changes. After
        // onHide() clears the flag, the thread can take up to a second to stop.
        while (clockRunning) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            if (!TimeFormat.isSameMinute(lastTime, time = System.currentTimeMillis())) {
                lastTime = time;
                buildClockChoice();
            }
        }
    }

    /**
     * Rebuilds the clock choice from the current time, one entry every half hour.
     */
    private void buildClockChoice() {
        clockTime = System.currentTimeMillis();
        String[] times = new String[48];
        String time = TimeFormat.formatTime(clockTime);
        // The formatted time from character 3 onward is read as an integer and turned into
        // milliseconds; for example, a value of 17 gives 1,020,000.
        int timeInt = Integer.parseInt(time.substring(3)) * 60 * 1000;
        // Builds 48 entries 30 minutes apart, covering 24 hours. Each one is formatted with the
        // zone offset subtracted.
        for (int i = 0; i < times.length; ++i) {
            times[i] = TimeFormat.formatTime(timeInt - TimeFormat.getTimeZoneOffset());
            timeInt += 1800000;
        }
        int index = CommonUtils.indexOf(times, time);
        ChoiceItem clock = new ChoiceItem
            (this, Localizer.translate("Set clock"), null, times, null, index);
        // Later rebuilds swap the new choice into the form in place of the old one.
        if (clockItem != null) {
            super.replaceItem(clockItem, clock);
        }
        clockItem = clock;
    }

    /**
     * Saves the changed settings.
     */
    private void saveSettings() {
        // Unchecking the box stores an empty default user.
        ConfigStore.save("DEFAULT_USER", autoLoginItem.checked?
                         MORANGE.instance.username : "");
        MORANGE.instance.volumeIndex = volumeItem.selectedIndex;
        ConfigStore.save
            ("VOLUME", String.valueOf(MORANGE.instance.volumeIndex));
        // Finds the entry for the time captured when the choices were built, formatted as it was
        // looked up there. The chosen offset is the difference counted in 30-minute steps; choosing
        // two entries later gives 3,600,000 ms.
        int index = CommonUtils.indexOf
            (clockItem.choices, TimeFormat.formatTime(clockTime));
        int timeOffset = (clockItem.selectedIndex - index) * 30 * 60 * 1000;
        TimeFormat.setTimeOffset(timeOffset);
        midlet.updateClock();
        // When the connection type changes, a restart notice is shown and the form stays open;
        // otherwise the form is hidden.
        if (MORANGE.instance.session.changeConnectionType
            (connectionTypeItem)) {
            Screen.navigator.activeScreen.showMessageWith
                (Localizer.translate
                 ("Changes will take effect after " +
                  "restarting."), 1, connectionTypeItem);
        } else {
            onHide();
        }
    }

    /**
     * Stops the clock thread when the form is hidden.
     */
    public final void onHide() {
        // Stops the clock thread before the parent hides the screen.
        clockRunning = false;
        super.onHide();
    }

    /**
     * Adds the form's commands.
     * @param commands the command list
     */
    public final void populateCommands(Vector commands) {
        if (SnapshotSupport.isSnapshotSupported()) {
            addCommandSorted(commands, cameraCommand);
        }
        addCommandSorted(commands, saveCommand);
    }

    /**
     * Handles a command.
     * @param command the command
     * @return whether the command was handled
     */
    public final boolean handleCommand(Command command) {
        if (command == saveCommand) {
            saveSettings();
        } else if (command == cameraCommand) {
            SnapshotSupport.getSnapshotPlayer().open();
        } else if (command instanceof MenuCommand) {
            MenuCommand menuCommand = (MenuCommand)command;
            // Menu commands of kind 1 are always consumed, but the form hides only when the
            // payload is the login item.
            if (menuCommand.kind == 1) {
                if (menuCommand.payload == connectionTypeItem) {
                    onHide();
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

}
