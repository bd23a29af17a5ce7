package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A source of alerts for the message banner: its icon, its text (getName), whether it has one to
 * show (isReady), and reload, run when the user chooses its line.
 */
public interface BannerSource {
    Image getImage();
    void reload();
    String getName();
    boolean isReady();
}
