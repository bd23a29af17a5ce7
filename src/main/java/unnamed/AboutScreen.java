package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash-style screen: logo, app name, a rule, then one centred line per non-empty message. Back
 * or any tap closes it.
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
        AboutScreen.instance = this;
        this.messages = new Hashtable();
    }

    public static synchronized AboutScreen getInstance() {
        if (AboutScreen.instance == null) {
            new AboutScreen();
        }
        return AboutScreen.instance;
    }

    public final boolean onKeyPressed(final int n) {
        this.onHide();
        return true;
    }

    public final void onPointerPressed(final int n, final int n2) {
        this.onHide();
    }

    @Override
    public final void paintAll(final Graphics graphics) {
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final Image logo = Resources.getImage(Resources.LOGO);
        int n = (clipWidth - logo.getWidth()) / 2;
        // Centres the logo block vertically, placing it logoGap plus one line above the middle.
        final int n2 = clipHeight / 2 - this.logoGap - this.lineHeight;
        graphics.drawImage(logo, n, n2, 20);
        graphics.setColor(13421772);
        graphics.setFont(this.font);
        final String midletName = Localizer.midletName;
        n = (clipWidth - this.font.stringWidth(midletName)) / 2;
        final int n3 = n2 + this.logoGap + this.titleGap;
        graphics.drawString(midletName, n, n3, 20);
        int n4 = n3 + this.lineHeight;
        graphics.setColor(13421772);
        graphics.drawLine(15, n4, clipWidth - 15, n4);
        n4 += this.lineHeight;
        // Hashtable order is not defined, so the message lines may appear in any order.
        final Enumeration<Object> keys = this.messages.keys();
        while (keys.hasMoreElements()) {
            final String s;
            if (StringUtil.isEmpty(s = (String)this.messages.get(keys.nextElement()))) {
                continue;
            }
            final int n5 = (clipWidth - this.font.stringWidth(s)) / 2;
            graphics.setColor(0);
            graphics.drawString(s, n5, n4, 20);
            n4 += this.lineHeight;
        }
    }

    public final int getBackgroundColor() {
        return 16777215;
    }
}
