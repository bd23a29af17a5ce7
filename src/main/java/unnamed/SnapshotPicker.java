package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * SnapshotPicker 类用于选择快照或文件。
 * 它是一个单例类，实现了 CommandListener 接口。
 */
public final class SnapshotPicker implements CommandListener {

    /**
     * 单例实例。
     */
    public static final SnapshotPicker instance = new SnapshotPicker();

    /**
     * 允许的图片文件扩展名列表。
     */
    private static final String[] imageExtensions = { ".jpg" };

    /**
     * 快照命令。
     */
    private static final MenuCommand snapshotCommand =
        new MenuCommand(0, Localizer.translate("Take a snapshot"), 1, 0, null);

    /**
     * 选择文件命令。
     */
    private static final MenuCommand fileCommand =
        new MenuCommand(0, Localizer.translate("Select a file"), 1, 1, null);

    /**
     * 取消命令。
     */
    private static final MenuCommand cancelCommand =
        new MenuCommand(0, Localizer.translate("Cancel"), 1, 2, null);


    private PageLoader target;
    private String fileName;

    /**
     * SnapshotPicker 的私有构造函数，以确保它只能从内部使用。
     */
    private SnapshotPicker() {
    }

    /**
     * 显示图片选择器界面。
     * @param target 目标 WebController
     * @param fileName 文件名
     */
    public static void show(PageLoader target, String fileName) {
        // The target and file name are stored on the shared instance before the support check, so
        // commandAction() always uses the values from the most recent call.
        instance.target = target;
        instance.fileName = fileName;
        // If neither capture nor file browsing is available, the user only gets a message and no
        // menu is shown.
        if (!Multimedia.isSnapshotSupported() && !FileBrowser.isSupported()) {
            Screen.navigator.activeScreen.showMessage
                (Localizer.translate("Snapshot not supported by phone."), 1);
            return;
        }
        Vector v = new Vector();
        if (Multimedia.isSnapshotSupported()) {
            v.addElement(snapshotCommand);
        }
        if (FileBrowser.isSupported()) {
            v.addElement(fileCommand);
        }
        // Cancel is always offered last; choosing it does nothing in commandAction().
        v.addElement(cancelCommand);
        Screen.navigator.activeScreen.showMenu
            (Localizer.translate("Please select an action"), instance, v, 0);
    }

    /**
     * 实现 CommandListener 接口的方法。
     * @param c 命令
     * @param d 事件源
     */
    public final void commandAction(Command c, Displayable d) {
        // Commands are matched by identity against the static instances. Each action gets a new
        // HttpPoster built from the stored target and file name.
        if (c == snapshotCommand) {
            Multimedia.getSnapshotPlayer().capture
                (new HttpPoster(target, fileName));
        } else if (c == fileCommand) {
            // The file browser is limited to the extensions in imageExtensions.
            FileBrowser.getBrowser().open
                (new HttpPoster(target, fileName), imageExtensions);
        }
    }

}
