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
    public static final Object OK_ICON = new Object();
    public static final Object CANCEL_ICON = new Object();
    public static final Object HINT_ICON = new Object();
    public static final Object PROGRESS_BAR = new Object();
    public static final Object BUSY_BAR = new Object();
    public static final Object SETTINGS_ICON = new Object();
    private static final Object ARROW = new Object();
    private static final Object LOADING = new Object();
    /** A row icon that is drawn as none; and the file list's folder, parent folder and plain file icons. */
    public static final Image blankIcon = emptyImage;
    /** The key of emptyImage (a component's icon slot that has no picture). */
    public static final Object emptyIcon = new Object();
    static {
        images.put(emptyIcon, emptyImage);
    }
    public static final Object folderIcon = new Object(), parentFolderIcon = new Object(), fileIcon = new Object();
    static {
        registerImage(folderIcon, "/ui/folder.png");
        registerImage(parentFolderIcon, "/ui/up.png");
        registerImage(fileIcon, "/ui/file.png");
    }

    static {
        registerImage(LOGO, "/ui/logo.png");
        registerImage(CHECKED_BOX, "/ui/checked.png");
        registerImage(UNCHECKED_BOX, "/ui/unchecked.png");
        registerImage(ICON_SELECTED, "/ui/selected.png");
        registerImage(ICON_UNSELECTED, "/ui/unselected.png");
        registerImage(OK_ICON, "/ui/ok.png");
        registerImage(CANCEL_ICON, "/ui/cancel.png");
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

    /** Chat images (ChatIcons registers the networks' icons): the chat icon under its names, the smiley strip. */
    public static final String defaultIconPath = "/chat/_icon.png";
    public static final Object CHAT_ICON = new Object(), chatIconKey = CHAT_ICON, GROUP_ICON = CHAT_ICON,
            defaultStatusIcon = CHAT_ICON, offlineStatusIcon = CHAT_ICON, addIconId = CHAT_ICON;
    public static final Object smileySheet = new Object(), SMILEY_SET = smileySheet, smileyIcon = smileySheet;
    static {
        registerImage(CHAT_ICON, defaultIconPath);
        registerImage(smileySheet, "/chat/smileys.png");
    }
    public static final Image genericIcon = getImage(CHAT_ICON), defaultIcon = genericIcon;
    /** What loadImage gives for a picture that failed. */
    public static final Image DEFAULT_THEME = defaultImage;
    private static final Hashtable grayImages = new Hashtable();
    private static final Hashtable alertImages = new Hashtable();

    public static Image loadImage(Object key) {
        return getImage(key);
    }

    /** key's image; an Image is its own key. */
    public static Image getIcon(Object key) {
        return key instanceof Image ? (Image) key : getImage(key);
    }

    /** The image in grey (an offline buddy or account). */
    public static Image getIconVariant(Image image) {
        synchronized (grayImages) {
            Image gray = (Image) grayImages.get(image);
            if (gray == null) {
                int[] rgb = new int[image.getWidth() * image.getHeight()];
                image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                for (int i = 0; i < rgb.length; i++) {
                    int p = rgb[i];
                    int y = (((p >> 16) & 255) * 30 + ((p >> 8) & 255) * 59 + (p & 255) * 11) / 100;
                    // lighter, so it reads as disabled
                    y = 96 + y * 5 / 8;
                    rgb[i] = (p & 0xFF000000) | (y << 16) | (y << 8) | y;
                }
                gray = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
                grayImages.put(image, gray);
            }
            return gray;
        }
    }

    public static Image getGrayImage(Object key) {
        return getIconVariant(getImage(key));
    }

    /** key's image marked with a red dot at its top right (a chat with an unread message). */
    public static Image getAlertImage(Object key) {
        Image image = getImage(key);
        synchronized (alertImages) {
            Image alert = (Image) alertImages.get(image);
            if (alert == null) {
                int w = image.getWidth();
                int h = image.getHeight();
                int[] rgb = new int[w * h];
                image.getRGB(rgb, 0, w, 0, 0, w, h);
                int r = Math.max(2, Math.min(w, h) / 3);
                for (int y = 0; y < r && y < h; y++) {
                    for (int x = w - r; x < w; x++) {
                        if (x >= 0) {
                            rgb[y * w + x] = 0xFFE02020;
                        }
                    }
                }
                alert = Image.createRGBImage(rgb, w, h, true);
                alertImages.put(image, alert);
            }
            return alert;
        }
    }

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
