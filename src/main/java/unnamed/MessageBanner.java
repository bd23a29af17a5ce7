/*
 * Shows a one-line banner strip at the top of the screen that cycles through text from registered
 * BannerSource objects. The static sources registry is filled by register and unregister. This
 * task runs every second to turn ready sources into BannerLine entries in lines. A second timer
 * task advances currentIndex every three seconds. Two ScrollAnimators feed onScrolled: upAnimation
 * slides the whole strip in and out through yOffset, and downAnimation swaps the previous and
 * current line through scrollOffset, which paint reads. The timer threads and paint share lines
 * and synchronize on it.
 */
package unnamed;

import Main.MORANGE;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBanner extends TimerTask implements ScrollListener {
    /**
     * Shared by every banner instance. All access locks on the vector itself.
     */
    public static Vector sources;
    private ScrollAnimator upAnimation;
    private ScrollAnimator downAnimation;
    private Vector lines;
    /**
     * Starts at -1, so nothing is drawn until startScrolling sets it to 0.
     */
    private int currentIndex;
    private int scrollOffset;
    private int yOffset;
    private boolean active;

    static {
        MessageBanner.sources = new Vector();
    }

    public MessageBanner() {
        this.lines = new Vector();
        this.currentIndex = -1;
        this.scrollOffset = 0;
        this.active = false;
        this.upAnimation = new ScrollAnimator(this);
        this.downAnimation = new ScrollAnimator(this);
        // Schedules this task itself, first after one second and then every second, to run
        // refresh.
        MORANGE.instance.timer.schedule(this, 1000L, 1000L);
        // rotates to the next banner line every three seconds
        final TimerTask timerTask = new TimerTask() {
            public final void run() {
                synchronized (MessageBanner.getLines(MessageBanner.this)) {
                    if (!MessageBanner.isActive(MessageBanner.this) || MessageBanner.getLines(MessageBanner.this).size() <= 1 || AboutScreen.getInstance().isCurrent()) {
                        return;
                    }
                    // Wraps around, so with three lines index 2 moves to 0. scrollOffset is reset
                    // to the full height and flung back to 0, which slides the new line in while
                    // the previous one moves out.
                    MessageBanner.setIndex(MessageBanner.this, (MessageBanner.getIndex(MessageBanner.this) + 1) % MessageBanner.getLines(MessageBanner.this).size());
                    MessageBanner.setScrollOffset(MessageBanner.this, MessageBanner.getBannerHeight());
                    MessageBanner.getDownAnimation(MessageBanner.this).fling(-MessageBanner.getBannerHeight());
                }
            }
        };
        MORANGE.instance.timer.schedule(timerTask, 0L, 3000L);
    }

    /**
     * Lines are not rebuilt while the about screen is showing.
     */
    public final void run() {
        if (!AboutScreen.getInstance().isCurrent()) {
            this.refresh();
        }
    }

    public static void register(final BannerSource source) {
        synchronized (MessageBanner.sources) {
            if (!MessageBanner.sources.contains(source)) {
                MessageBanner.sources.addElement(source);
            }
        }
    }

    public static void unregister(final BannerSource source) {
        synchronized (MessageBanner.sources) {
            MessageBanner.sources.removeElement(source);
        }
    }

    /**
     * A source counts as present only when one of its lines still carries the source's current
     * name as its label. Changed text therefore reads as absent and is rebuilt.
     */
    private boolean containsSource(final BannerSource source) {
        synchronized (this.lines) {
            for (int i = 0; i < this.lines.size(); ++i) {
                if (((BannerLine)this.lines.elementAt(i)).owner == source && StringUtil.isEqual(source.getName(), ((BannerLine)this.lines.elementAt(i)).label)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Adds the wrapped alert text, then a "view" hint line, then an empty entry with a null
     * span; paint draws the screen header in place of that empty entry.
     */
    private void buildLines(final BannerSource source) {
        synchronized (this.lines) {
            final String text = source.getName();
            final Image icon = source.getImage();
            final Vector vector = new Vector();
            // Wraps the text into spans across the full screen width. If the wrap yields a first
            // span of Span.EMPTY, it is dropped so no blank text line leads.
            TextWrapper.getInstance().wrap(text, vector, Resources.font, 0, Screen.screenWidth, -1, -1, -1);
            if (!vector.isEmpty() && vector.firstElement() == Span.EMPTY) {
                vector.removeElementAt(0);
            }
            for (int i = 0; i < vector.size(); ++i) {
                this.lines.addElement(new BannerLine(source, text, (Span)vector.elementAt(i), icon));
            }
            final String translate = Localizer.translate(Screen.navigator.hasPointerEvents() ? "Click here to view." : "Press # to view.");
            this.lines.addElement(new BannerLine(source, translate, new Span(0, translate.length()), icon));
            this.lines.addElement(new BannerLine(source, null, null, null));
        }
    }

    /**
     * Stepping i back after each removal keeps adjacent lines of the same source from being
     * skipped.
     */
    private void removeLines(final BannerSource source) {
        synchronized (this.lines) {
            for (int i = 0; i < this.lines.size(); ++i) {
                if (((BannerLine)this.lines.elementAt(i)).owner == source) {
                    this.lines.removeElementAt(i);
                    --i;
                }
            }
        }
    }

    /**
     * Adds lines only for sources whose current text is not shown yet (a changed text replaces the
     * source's lines), so existing lines are never duplicated.
     * Scrolling starts when lines appear and stops when none are left.
     */
    private void refresh() {
        synchronized (this.lines) {
            synchronized (MessageBanner.sources) {
                for (int i = 0; i < MessageBanner.sources.size(); ++i) {
                    final BannerSource source;
                    if ((source = (BannerSource)MessageBanner.sources.elementAt(i)).isReady()) {
                        if (!this.containsSource(source)) {
                            this.removeLines(source);
                            this.buildLines(source);
                        }
                    }
                    else {
                        this.removeLines(source);
                    }
                }
                // Lines of a source unregistered since they were built go too.
                for (int i = this.lines.size() - 1; i >= 0; --i) {
                    if (!MessageBanner.sources.contains(((BannerLine)this.lines.elementAt(i)).owner)) {
                        this.lines.removeElementAt(i);
                    }
                }
                if (this.lines.isEmpty()) {
                    if (this.active) {
                        this.stopScrolling();
                    }
                    return;
                }
                if (!this.active) {
                    this.startScrolling();
                }
            }
        }
    }

    /**
     * Nothing is drawn for a null line, a line without a span or an empty label. The header entry
     * is therefore left to paint.
     */
    private static void drawLine(final BannerLine line, final Graphics graphics, final int x, final int y) {
        if (line == null || line.span == null) {
            return;
        }
        if (StringUtil.isEmpty(line.label)) {
            return;
        }
        graphics.drawSubstring(line.label, line.span.start, line.span.length(), x, y, 0);
    }

    /**
     * Hidden while inactive or on the home screen. The black background is filled only when a text
     * line is current or the active screen has a title.
     */
    public final void paint(final Graphics graphics) {
        if (!this.active || Screen.navigator.activeScreen == Screen.navigator.getHomeScreen()) {
            return;
        }
        BannerLine current;
        BannerLine previous;
        synchronized (this.lines) {
            current = this.getCurrentLine();
            previous = this.getPreviousLine();
        }
        if (current == null) {
            return;
        }
        final Screen screen = Screen.navigator.activeScreen;
        final int width = Screen.screenWidth;
        final int bannerHeight = getBannerHeight();
        if (current.span != null || screen != null && !StringUtil.isEmpty(screen.getTitle())) {
            graphics.setColor(0);
            graphics.fillRect(0, this.yOffset, width, bannerHeight);
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Drawing is clipped to the banner strip and the caller's clip is restored at the end.
        graphics.setClip(0, 0, Screen.screenWidth, bannerHeight);
        if (current.span == null) {
            if (screen != null) {
                screen.drawTitleAt(graphics, 0, Screen.screenWidth, this.scrollOffset, 16777215, false);
            }
        }
        else if (current.picture != null) {
            graphics.drawImage(current.picture, 0, (Resources.lineHeight - current.picture.getHeight()) / 2, 0);
        }
        // Text starts right of the icon column, which is at least 16 wide. A 24-pixel icon puts
        // text at x 26, and no icon puts it at x 18.
        final int n = 2 + Math.max(16, (current.picture == null) ? 0 : current.picture.getWidth());
        graphics.setColor(16777215);
        graphics.setFont(Resources.font);
        // The current line is drawn at scrollOffset and the previous one at height minus
        // scrollOffset. At offset H the previous line fills the strip and the current one is
        // clipped out, and they trade places as the offset falls to 0.
        if (this.scrollOffset != 0 && previous != null) {
            if (previous.span == null && screen != null) {
                screen.drawTitleAt(graphics, 0, Screen.screenWidth, bannerHeight - this.scrollOffset, 16777215, false);
            }
            else {
                drawLine(previous, graphics, n, bannerHeight - this.scrollOffset + Resources.textOffsetY);
            }
        }
        if (current.span != null) {
            drawLine(current, graphics, n, this.scrollOffset + Resources.textOffsetY);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Steps back one with wrap-around, so index 0 of four lines gives 3. An empty list gives null.
     */
    private BannerLine getPreviousLine() {
        synchronized (this.lines) {
            int n;
            if ((n = this.currentIndex - 1) < 0) {
                n += this.lines.size();
            }
            if (n >= this.lines.size()) {
                n = 0;
            }
            if (n < 0 || n >= this.lines.size()) {
                return null;
            }
            return (BannerLine)this.lines.elementAt(n);
        }
    }

    private BannerLine getCurrentLine() {
        synchronized (this.lines) {
            if (this.currentIndex < 0 || this.currentIndex >= this.lines.size()) {
                return null;
            }
            return (BannerLine)this.lines.elementAt(this.currentIndex);
        }
    }

    /**
     * Refreshes the home status before asking the line's source to reload. A null line or owner
     * does nothing.
     */
    private static void activateLine(final BannerLine line) {
        if (line == null || line.owner == null) {
            return;
        }
        MORANGE.updateHomeStatus();
        line.owner.reload();
    }

    public final boolean pointerPressed(final int x, final int y) {
        if (this.active && CommonUtils.containsPoint(x, y, 0, 0, Screen.screenWidth, getBannerHeight())) {
            activateLine(this.getCurrentLine());
            return true;
        }
        return false;
    }

    /**
     * Unlike pointerPressed, this does not check active. With no current line, activateLine does
     * nothing but the key is still consumed.
     */
    public final boolean keyPressed(final int keyCode) {
        // '#' key
        if (keyCode == 35) {
            activateLine(this.getCurrentLine());
            return true;
        }
        return false;
    }

    public static int getBannerHeight() {
        return Resources.lineHeight;
    }

    /**
     * The strip starts one height above view and slides down to 0, while the first line scrolls in
     * at the same time.
     */
    private void startScrolling() {
        this.currentIndex = 0;
        this.active = true;
        this.yOffset = -getBannerHeight();
        this.upAnimation.fling(getBannerHeight());
        this.scrollOffset = getBannerHeight();
        this.downAnimation.fling(-getBannerHeight());
    }

    /**
     * Only starts the slide out. active is cleared in onScrolled once yOffset reaches minus the
     * height.
     */
    private void stopScrolling() {
        this.currentIndex = 0;
        this.upAnimation.fling(-getBannerHeight());
    }

    @Override
    public final void onScrolled(final int delta, final Object animator) {
        if (animator == this.upAnimation) {
            this.yOffset += delta;
            if (this.yOffset > 0) {
                this.yOffset = 0;
            }
            else if (delta != 0 && this.yOffset <= -getBannerHeight()) {
                this.active = false;
            }
            Screen.navigator.repaint();
        }
        else {
            if (animator != this.downAnimation) {
                return;
            }
            this.scrollOffset += delta;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
            Screen.navigator.repaint();
        }
    }

    /**
     * These static accessors let the anonymous rotation task read and set private state. The task
     * calls them while holding the lock on lines.
     */
    static Vector getLines(final MessageBanner messageBanner) {
        return messageBanner.lines;
    }

    static boolean isActive(final MessageBanner messageBanner) {
        return messageBanner.active;
    }

    static int setIndex(final MessageBanner messageBanner, final int currentIndex) {
        return messageBanner.currentIndex = currentIndex;
    }

    static int getIndex(final MessageBanner messageBanner) {
        return messageBanner.currentIndex;
    }

    static int setScrollOffset(final MessageBanner messageBanner, final int scrollOffset) {
        return messageBanner.scrollOffset = scrollOffset;
    }

    static ScrollAnimator getDownAnimation(final MessageBanner messageBanner) {
        return messageBanner.downAnimation;
    }
}
