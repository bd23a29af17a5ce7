/*
 * Draws a centred about page: the logo, the midlet name, a divider and then each non-empty message
 * from a table, one per row. Any key press or tap hides the page. The class is a lazily created
 * singleton.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font and row height are copied from the inherited titleFont and rowHeight when the object is
 * built, so later changes to those do not reach this screen.
 */
public final class AboutScreen extends Screen {
    public static AboutScreen instance;
    private Hashtable messages;
    private int logoGap;
    private int titleGap;
    private final Font font = titleFont;
    private final int lineHeight = rowHeight;

    private AboutScreen() {
        this.logoGap = 64;
        this.titleGap = 5;
        // The constructor publishes itself here, which is why getInstance can discard the result
        // of new.
        AboutScreen.instance = this;
        this.messages = new Hashtable();
    }

    public static synchronized AboutScreen getInstance() {
        if (AboutScreen.instance == null) {
            new AboutScreen();
        }
        return AboutScreen.instance;
    }

    public final boolean onKeyPressed(final int keyCode) {
        this.onHide();
        return true;
    }

    public final void onPointerPressed(final int x, final int y) {
        this.onHide();
    }

    /**
     * Rows stack downward from the logo. With a clip height of 320 and a row height of 20, the
     * logo top is 160-64-20 = 76, the title is at 76+64+5 = 145, the divider at 165 and the first
     * message at 185. Anchor 20 is TOP | LEFT, so each x is a left edge that centres the item.
     */
    @Override
    public final void paintAll(final Graphics graphics) {
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final Image logo = Resources.getImage(Resources.LOGO);
        int x = (clipWidth - logo.getWidth()) / 2;
        final int logoY = clipHeight / 2 - this.logoGap - this.lineHeight;
        graphics.drawImage(logo, x, logoY, 20);
        graphics.setColor(13421772);
        graphics.setFont(this.font);
        final String midletName = Localizer.midletName;
        x = (clipWidth - this.font.stringWidth(midletName)) / 2;
        final int titleY = logoY + this.logoGap + this.titleGap;
        graphics.drawString(midletName, x, titleY, 20);
        int lineY = titleY + this.lineHeight;
        graphics.setColor(13421772);
        graphics.drawLine(15, lineY, clipWidth - 15, lineY);
        lineY += this.lineHeight;
        // Messages come out in Hashtable key order, not insertion order. An empty value is skipped
        // without using a row.
        final Enumeration<Object> keys = this.messages.keys();
        while (keys.hasMoreElements()) {
            final String line;
            if (StringUtil.isEmpty(line = (String)this.messages.get(keys.nextElement()))) {
                continue;
            }
            final int lineX = (clipWidth - this.font.stringWidth(line)) / 2;
            graphics.setColor(0);
            graphics.drawString(line, lineX, lineY, 20);
            lineY += this.lineHeight;
        }
    }

    public final int getBackgroundColor() {
        return 16777215;
    }
}
