package unnamed;

import javax.microedition.lcdui.Image;

/** A visited page: a bookmark-shaped record of the WebHistory store. */
public final class WebHistoryItem extends WebBookmark {

    public static String getStoreName() {
        return "WebHistory";
    }

    public WebHistoryItem(int recordId) {
        super(recordId);
    }

    public WebHistoryItem(String pageUrl, String title, byte[] iconData, Image icon, long time, boolean showInHome) {
        super(pageUrl, title, iconData, icon, time, showInHome);
    }
}
