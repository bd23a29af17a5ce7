/*
 * Draws a start screen: a centred logo, up to four centred text lines below it, and an optional
 * footer on the bottom row. It also gives the loading animation its position while active. A key
 * press, pointer press or Back command restores the default lines through reset, with key and
 * pointer presses doing so only once the app is connected. As the "native" scheme handler it
 * launches URLs of that scheme, and it is registered as the General Settings link, where open
 * shows a new settings form.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen extends Screen implements CommandListener, AppComponent, SchemeHandler, AnimationAnchor {
    public static StartScreen instance;
    /**
     * Four lines, with only the second given a default; every instance draws this same array
     * rather than a copy.
     */
    private static String[] aboutItems = {"", Localizer.midletName, "", ""};

    static {
        // The "About0".."About3" application properties replace the default lines when set
        for (int i = 0; i < aboutItems.length; ++i) {
            // The static initializer reads MORANGE.instance, so the class must not be loaded
            // before that instance exists.
            String about = MORANGE.instance.getAppProperty("About" + i);
            if (!StringUtil.isEmpty(about)) {
                aboutItems[i] = about;
            }
        }
    }
    /**
     * The lines paintAll draws; reset points this back at the default lines.
     */
    private String[] items;
    private Command backCommand;
    /**
     * Drawn on the bottom row only when it is not empty.
     */
    private String footerText;

    /**
     * The constructor assigns instance itself, which is why getInstance can discard the result of
     * new. It also registers the screen as the General Settings link and as the handler for the
     * "native" scheme.
     */
    public StartScreen() {
        this.items = aboutItems;
        instance = this;
        this.backCommand = new Command(Localizer.translate("Back"), 2, 1);
        setCommandListener(this);
        SettingsScreen.getInstance().addLink(this, Localizer.translate("General Settings"));
        MessageListScreen.registerHandler("native", this);
    }

    public static synchronized StartScreen getInstance() {
        if (instance == null) {
            new StartScreen();
        }
        return instance;
    }

    public final void setFooter(String footer) {
        this.footerText = footer;
        // Repaints so the new footer shows at once.
        refresh();
    }

    /**
     * Always returns true and so consumes the key, even when not connected and nothing else
     * happens.
     */
    public final boolean onKeyPressed(int key) {
        if (MORANGE.instance.isConnected()) {
            reset();
        }
        return true;
    }

    public final void onPointerPressed(int x, int y) {
        if (MORANGE.instance.isConnected()) {
            reset();
        }
    }

    /**
     * Restores the default lines, then defers to the superclass onHide.
     */
    public final void reset() {
        this.items = aboutItems;
        super.onHide();
    }

    /**
     * The loading animation asks for getAnimationX and getAnimationY only while this screen is on
     * its listener list.
     */
    public final void setActive(boolean active) {
        if (active) {
            LoadingAnimation.getInstance().addListener(this);
        } else {
            LoadingAnimation.getInstance().removeListener(this);
        }
    }

    public final boolean canGoBack() {
        return MORANGE.instance.isConnected();
    }

    public final int getAnimationX() {
        // Centres the frame: screen width 240 and frame width 32 give x = 104.
        return (screenWidth - LoadingAnimation.getFrameWidth()) / 2;
    }

    public final int getAnimationY() {
        // Places the frame just above the bottom row, where the footer goes: height 320, row 20
        // and frame height 16 give y = 284.
        return screenHeight - rowHeight - LoadingAnimation.getFrameHeight();
    }

    public final void paintAll(Graphics g) {
        // Layout uses the clip size, not the screen size.
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        Image logo = StartScreen.getLogoImage();
        int logoX = (width - logo.getWidth()) / 2;
        // Centres the logo together with four text rows: height 320, logo height 60 and row 20
        // give logoY = (320 - 60 - 80) / 2 = 90.
        int logoY = (height - logo.getHeight() - rowHeight * 4) / 2;
        g.drawImage(logo, logoX, logoY, 20);
        g.setColor(0);
        g.setFont(titleFont);
        // The first text line starts half a row below the logo; with the numbers above that is 90
        // + 60 + 10 = 160.
        int lineY = logoY + logo.getHeight() + rowHeight / 2;
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                // Null entries are drawn as empty strings, so they still take up a row.
                String s = StringUtil.nullToEmpty(this.items[i]);
                int x = (width - titleFont.stringWidth(s)) / 2;
                g.drawString(s, x, lineY, 20);
                lineY += rowHeight;
            }
        }
        String footer = this.footerText;
        if (StringUtil.isEmpty(footer)) {
            return;
        }
        int x = (width - titleFont.stringWidth(footer)) / 2;
        // The footer shares the bottom row with nothing but sits just below the loading
        // animation's frame.
        int y = height - rowHeight;
        g.setColor(13421772);
        g.drawString(footer, x, y, 0);
    }

    public final Vector buildCommandList() {
        // Back is the only command this screen offers.
        Vector v = new Vector();
        addCommandSorted(v, this.backCommand);
        return v;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            reset();
        }
    }

    public final void activate() {
    }

    public final void pause() {
    }

    public final void setUser(String message) {
    }

    public final void stop() {
    }

    private static Image getLogoImage() {
        return Resources.getImage(Resources.LOGO);
    }

    public final void open() {
        // Builds a new SettingsForm on each call and shows it.
        new SettingsForm().onShow();
    }

    public final boolean handleSchemeUrl(String url) {
        // Only "native:" URLs are claimed; anything else returns false so another handler can take
        // it.
        if (!StringUtil.startsWith(url, "native:")) {
            return false;
        }
        try {
            // The prefix is stripped first, so "native:abc" launches "abc". A launch that throws
            // still returns true, so the URL counts as handled.
            this.openUrl(url.substring("native:".length()));
        } catch (Exception exception) {
            // launch failures are ignored
        }
        return true;
    }

    public final int getBackgroundColor() {
        return 16777215;
    }
}
