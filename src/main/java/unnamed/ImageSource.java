package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image that can be reloaded and reports when it is ready.
 */
public interface ImageSource {
    Image getImage();
    void reload();
    String getName();
    boolean isReady();
}
