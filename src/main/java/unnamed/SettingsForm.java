package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * SettingsForm 类表示应用程序的通用设置表单。
 */
public final class SettingsForm extends MessageListScreen implements Runnable {

    private MORANGE prefs;
    private CheckBoxItem autoLoginItem;
    private ChoiceItem loginItem;
    private ChoiceItem volumeItem;
    private ChoiceItem clockItem;
    private long clockTime;
    private volatile boolean running2 = true;
    /**
     * Priority is set relative to the save command, so the camera command sorts two places after
     * it.
     */
    private Command cameraCommand =
        new Command(Localizer.translate("Camera"),
                    Command.SCREEN, saveCommand.getPriority() + 2);

    /**
     * SettingsForm 类的构造函数，用于初始化设置表单。
     */
    public SettingsForm() {
        super(Localizer.translate("General Settings"), null, false);

        prefs = MORANGE.instance;

        // The box starts checked only when the stored default user matches the current username.
        autoLoginItem = new CheckBoxItem
            (this, Localizer.translate("Auto login for me"), StringUtil.compare
                (ConfigStore.load("DEFAULT_USER"),
                 MORANGE.instance.username) == 0);
        loginItem = NetworkCommunicator.createConnectionTypeChoice(this);
        String[] volumes = new String[MORANGE.volumeNames.length];
        for (int i = 0; i < volumes.length; ++i) {
            volumes[i] = Localizer.translate(MORANGE.volumeNames[i]);
        }
        volumeItem = new ChoiceItem
            (this, Localizer.translate("Sound Volume"), null, volumes,
             null, MORANGE.instance.volumeIndex);
        // This must run before clockItem is added below, because it is what creates clockItem; on
        // this first call there is nothing to replace.
        lockItems();

        addTextItem(Localizer.translate("Network"), 19);
        addItem(new SeparatorItem(this, 1));
        addItem(autoLoginItem);
        if (!MORANGE.instance.wapOnly) {
            addItem(loginItem);
        }
        addTextItem(Localizer.translate("Miscellaneous"), 19);
        addItem(new SeparatorItem(this, 1));
        addItem(volumeItem);
        addItem(clockItem);

        if (!MORANGE.instance.wapOnly) {
            // The initial selection event is sent only when the login item is actually on the
            // form.
            onItemSelected(loginItem);
        }
        buildDefaultItems();
        (new Thread(this)).start();
    }

    /**
     * 实现 Runnable 接口的 run 方法，用于定期更新时钟。
     */
    public final void run() {
        long lastTime = System.currentTimeMillis();
        long time;
        // Wakes once a second and rebuilds the clock choices only when the minute changes. After
        // onHide() clears the flag, the thread can take up to a second to stop.
        while (running2) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            if (!TimeFormat.isSameMinute(lastTime, time = System.currentTimeMillis())) {
                lastTime = time;
                lockItems();
            }
        }
    }

    /**
     * 按当前时间重建时钟选择项，每半小时一个选项。
     */
    private void lockItems() {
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
     * 保存设置更改。
     */
    private void unlockItems() {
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
        prefs.updateClock();
        // When the connection type changes, a restart notice is shown and the form stays open;
        // otherwise the form is hidden.
        if (MORANGE.instance.session.changeConnectionType
            (loginItem)) {
            Screen.navigator.activeScreen.showMessageWith
                (Localizer.translate
                 ("Changes will take effect after " +
                  "restarting."), 1, loginItem);
        } else {
            onHide();
        }
    }

    /**
     * 设置表单隐藏时的回调方法，用于停止运行线程。
     */
    public final void onHide() {
        // Stops the clock thread before the parent hides the screen.
        running2 = false;
        super.onHide();
    }

    /**
     * 添加命令到表单。
     * @param v 命令向量
     */
    public final void populateCommands(Vector v) {
        if (Multimedia.isSnapshotSupported()) {
            addCommandSorted(v, cameraCommand);
        }
        addCommandSorted(v, saveCommand);
    }

    /**
     * 处理命令。
     * @param c 命令
     * @return 是否处理了命令
     */
    public final boolean handleCommand(Command c) {
        if (c == saveCommand) {
            unlockItems();
        } else if (c == cameraCommand) {
            Multimedia.getSnapshotPlayer().open();
        } else if (c instanceof MenuCommand) {
            MenuCommand d = (MenuCommand)c;
            // Menu commands of kind 1 are always consumed, but the form hides only when the
            // payload is the login item.
            if (d.kind == 1) {
                if (d.payload == loginItem) {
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
