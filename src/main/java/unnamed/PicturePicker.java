package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/** Where a chat picture comes from: a camera snapshot or a picture file; it goes to the PictureReceiver (sendPicture). */
public final class PicturePicker implements CommandListener, FileReceiver {
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png"};
    private static final MenuCommand snapshotCommand = new MenuCommand(0, Localizer.translate("Take a snapshot"), 1, 0, null);
    private static final MenuCommand fileCommand = new MenuCommand(0, Localizer.translate("Select a file"), 1, 1, null);
    private static final MenuCommand cancelCommand = new MenuCommand(0, Localizer.translate("Cancel"), 1, 2, null);
    private static final PicturePicker instance = new PicturePicker();
    private PictureReceiver target;

    private PicturePicker() {
    }

    public static boolean isSupported() {
        return SnapshotSupport.isSnapshotSupported() || FileBrowser.isSupported();
    }

    /** Offers the sources the phone has. */
    public static void pick(PictureReceiver target) {
        instance.target = target;
        Vector commands = new Vector();
        if (SnapshotSupport.isSnapshotSupported()) {
            commands.addElement(snapshotCommand);
        }
        if (FileBrowser.isSupported()) {
            commands.addElement(fileCommand);
        }
        commands.addElement(cancelCommand);
        Screen.navigator.activeScreen.showMenu(Localizer.translate("Send a picture"), instance, commands, 0);
    }

    public final void commandAction(Command c, Displayable d) {
        Screen.navigator.activeScreen.resetMenu();
        if (c == snapshotCommand) {
            SnapshotSupport.getSnapshotPlayer().capture(target);
        } else if (c == fileCommand) {
            FileBrowser.getBrowser().open(this, EXTENSIONS);
        }
    }

    /** The picked file: sent when it is a picture the phone can show. */
    public final void writeBytes(String name, byte[] data) {
        Image image = ImageLoader.decodeImage(data, 0, data.length);
        if (image == null) {
            Screen.navigator.activeScreen.showMessage(Localizer.translate("Cannot open") + " " + name, 1);
            return;
        }
        target.sendPicture(data, image);
    }

    /** A picker gives bytes, it holds none. */
    public final byte[] readBytes(int offset, int length) {
        return null;
    }
}
