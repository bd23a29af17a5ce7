package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Picks a picture for a page's snapshot link: a camera snapshot or a picture file, posted to the
 * page's URL by an HttpPoster. A single shared instance is the menu's CommandListener.
 */
public final class SnapshotPicker implements CommandListener {

    /**
     * The single instance.
     */
    public static final SnapshotPicker instance = new SnapshotPicker();

    /**
     * The picture file extensions the file browser offers.
     */
    private static final String[] imageExtensions = { ".jpg" };

    /**
     * Take a snapshot.
     */
    private static final MenuCommand snapshotCommand =
        new MenuCommand(0, Localizer.translate("Take a snapshot"), 1, 0, null);

    /**
     * Select a file.
     */
    private static final MenuCommand fileCommand =
        new MenuCommand(0, Localizer.translate("Select a file"), 1, 1, null);

    /**
     * Cancel.
     */
    private static final MenuCommand cancelCommand =
        new MenuCommand(0, Localizer.translate("Cancel"), 1, 2, null);


    private PageLoader target;
    private String url;

    /**
     * Private: only the single instance exists.
     */
    private SnapshotPicker() {
    }

    /**
     * Offers the picture sources the phone has.
     * @param target the page loader that posts the picture
     * @param url the address the picture is posted to
     */
    public static void show(PageLoader target, String url) {
        // The target and URL are stored on the shared instance before the support check, so
        // commandAction() always uses the values from the most recent call.
        instance.target = target;
        instance.url = url;
        // If neither capture nor file browsing is available, the user only gets a message and no
        // menu is shown.
        if (!SnapshotSupport.isSnapshotSupported() && !FileBrowser.isSupported()) {
            Screen.navigator.activeScreen.showMessage
                (Localizer.translate("Snapshot not supported by phone."), 1);
            return;
        }
        Vector commands = new Vector();
        if (SnapshotSupport.isSnapshotSupported()) {
            commands.addElement(snapshotCommand);
        }
        if (FileBrowser.isSupported()) {
            commands.addElement(fileCommand);
        }
        // Cancel is always offered last; choosing it does nothing in commandAction().
        commands.addElement(cancelCommand);
        Screen.navigator.activeScreen.showMenu
            (Localizer.translate("Please select an action"), instance, commands, 0);
    }

    /**
     * Takes the snapshot or opens the file browser.
     * @param c the command chosen
     * @param d the screen it came from
     */
    public final void commandAction(Command c, Displayable d) {
        // Commands are matched by identity against the static instances. Each action gets a new
        // HttpPoster built from the stored target and URL.
        if (c == snapshotCommand) {
            SnapshotSupport.getSnapshotPlayer().capture
                (new HttpPoster(target, url));
        } else if (c == fileCommand) {
            // The file browser is limited to the extensions in imageExtensions.
            FileBrowser.getBrowser().open
                (new HttpPoster(target, url), imageExtensions);
        }
    }

}
