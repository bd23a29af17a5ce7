package unnamed;

import Main.MORANGE;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** Shared fonts, metrics and images; an image is registered under a key object and loaded from its path on first use. */
public class Resources {
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /** Height of one text line or row, and the text's y offset inside it. */
    public static final int lineHeight = font.getHeight() + 2;
    public static final int textOffsetY = 1;
    /** Empty space kept below the last item of a list. */
    public static final int bottomPadding = lineHeight;

    private static final Hashtable paths = new Hashtable();
    private static final Hashtable images = new Hashtable();

    /** Stand-ins that are never drawn: no picture, a picture still loading, a picture that failed. */
    public static final Image emptyImage = Image.createRGBImage(new int[1], 1, 1, true);
    public static final Image loadingImage = Image.createRGBImage(new int[1], 1, 1, true);
    public static final Image defaultImage = Image.createRGBImage(new int[1], 1, 1, true);

    public static final Object LOGO = new Object();
    public static final Object CHECKED_BOX = new Object();
    public static final Object UNCHECKED_BOX = new Object();
    public static final Object ICON_SELECTED = new Object();
    public static final Object ICON_UNSELECTED = new Object();
    public static final Object ICON_GROUP_A = new Object();
    public static final Object ICON_GROUP_B = new Object();
    public static final Object HINT_ICON = new Object();
    public static final Object PROGRESS_BAR = new Object();
    public static final Object BUSY_BAR = new Object();
    public static final Object SETTINGS_ICON = new Object();
    private static final Object ARROW = new Object();
    private static final Object LOADING = new Object();

    static {
        registerImage(LOGO, "/ui/logo.png");
        registerImage(CHECKED_BOX, "/ui/checked.png");
        registerImage(UNCHECKED_BOX, "/ui/unchecked.png");
        registerImage(ICON_SELECTED, "/ui/selected.png");
        registerImage(ICON_UNSELECTED, "/ui/unselected.png");
        registerImage(ICON_GROUP_A, "/ui/ok.png");
        registerImage(ICON_GROUP_B, "/ui/cancel.png");
        registerImage(HINT_ICON, "/ui/home.png");
        registerImage(PROGRESS_BAR, "/ui/progress.png");
        registerImage(BUSY_BAR, "/ui/busy.png");
        registerImage(SETTINGS_ICON, "/ui/settings.png");
        registerImage(ARROW, "/ui/arrow.png");
        registerImage(LOADING, "/ui/loading.png");
    }

    public static final Image arrowImage = getImage(ARROW);
    /** The loading animation: the loading strip cut into square frames as tall as the strip. */
    public static final Image[] loadingFrames = cutFrames(getImage(LOADING));

    public static void registerImage(Object key, String path) {
        paths.put(key, path);
    }

    /** The image registered under key; a blank one when its file cannot be read. */
    public static Image getImage(Object key) {
        synchronized (images) {
            Image image = (Image) images.get(key);
            if (image == null) {
                String path = (String) paths.get(key);
                try {
                    image = Image.createImage(path);
                } catch (Exception e) {
                    // A blank of its own, so images told apart by identity stay apart.
                    image = Image.createRGBImage(new int[1], 1, 1, true);
                    MORANGE.logMessage("Missing image " + path);
                }
                images.put(key, image);
            }
            return image;
        }
    }

    private static Image[] cutFrames(Image strip) {
        int size = strip.getHeight();
        int count = strip.getWidth() / size;
        if (count <= 1) {
            return new Image[] {strip};
        }
        Image[] frames = new Image[count];
        for (int i = 0; i < count; i++) {
            frames[i] = Image.createImage(strip, i * size, 0, size, size, 0);
        }
        return frames;
    }
}
