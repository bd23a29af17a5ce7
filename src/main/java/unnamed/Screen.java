/*
 * Base for every screen drawn inside the one shared ScreenHolder navigator. A subclass paints its
 * content and takes keys, while this class routes input, paints the background, title bar, scroll
 * bar and any open dialog, and moves between screens. The optional AlertDialog in menu sees
 * presses, releases and keys before the screen does, and is painted last. PageNavigator subclasses
 * get a scroll bar built from their page count, index and size. onShow records in returnTo where
 * the user came from, and onHide goes back there, or to the home screen when nothing was recorded.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen {
    public static final ScreenHolder navigator = new ScreenHolder();
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The screen's dialog, created lazily by getMenu. While it is non-null, getCommands yields
     * nothing and input goes to the dialog first.
     */
    public AlertDialog menu;
    /**
     * Where onHide returns to: a Displayable, another Screen, or null for the home screen.
     */
    public Object returnTo;
    public boolean keepOpen;
    public static Font titleFont = Resources.font;
    public static int rowHeight = Resources.lineHeight;
    public static int textOffset = Resources.textOffsetY;
    private String title;
    public Image titleImage;
    public String message;
    private CommandHandler handler;
    private CommandListener commandListener;
    /**
     * Distance from the thumb top to the pointer at press time, handed to setPage while dragging.
     * It is -1 between gestures.
     */
    private int dragOffset = -1;
    private boolean scrollDragging = false;
    /**
     * Clip size of the last paint; a change triggers refreshLayout.
     */
    private int lastClipWidth;
    private int lastClipHeight;

    public abstract void paintAll(Graphics g);

    public abstract boolean onKeyPressed(int keyCode);

    public boolean canClose() {
        return true;
    }

    public final synchronized AlertDialog getMenu() {
        if (menu == null) {
            menu = new AlertDialog(this);
        }
        return menu;
    }

    private synchronized AlertDialog openMenu(
            String text,
            int flags,
            int timeout,
            Object target,
            CommandListener listener,
            Vector extraCommands,
            CommandHandler cmdHandler
    ) {
        // Only the active screen may open a dialog; any other screen gets null and nothing is
        // shown.
        if (navigator.activeScreen != this) {
            return null;
        }
        AlertDialog dialog = getMenu();
        dialog.show(text, flags, timeout, target, listener, extraCommands);
        // The handler is wired to the dialog so that dismissMenu can unhook it again.
        this.handler = cmdHandler;
        if (cmdHandler != null) {
            cmdHandler.setListener(dialog);
        }
        return dialog;
    }

    public final AlertDialog showMenu(String text, CommandListener listener, Vector extraCommands, int flags) {
        return openMenu(text, flags | 0, 0, null, listener, extraCommands, null);
    }

    public final AlertDialog showMessage(String text, int timeout) {
        return openMenu(text, 0, timeout, null, null, null, null);
    }

    public final AlertDialog showMessageWith(String text, int timeout, Object target) {
        return openMenu(text, 0, timeout, target, null, null, null);
    }

    /**
     * Prompts pass flag 1 and may carry a handler, while showMessage and showMessageWith pass flag
     * 0 and no handler.
     */
    public final AlertDialog showPrompt(String text, int timeout, CommandHandler handler, Object target) {
        return openMenu(text, 1, timeout, target, null, null, handler);
    }

    public final boolean hasMenu() {
        return menu != null;
    }

    public final synchronized void clearMenu() {
        menu = null;
    }

    /**
     * Unhooks the handler before dismissing, but keeps the dialog object in menu; clearMenu is
     * what drops it.
     */
    public final void dismissMenu() {
        if (handler != null) {
            handler.setListener(null);
            handler = null;
        }
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * The swap is bracketed by the navigator's beginUpdate and endUpdate. A repaint is requested
     * only when a different dialog was set.
     */
    public final void setMenu(AlertDialog dialog) {
        AlertDialog old = menu;
        navigator.beginUpdate();
        menu = dialog;
        navigator.endUpdate();
        if (old != dialog) {
            refresh();
        }
    }

    public static int toGameAction(int keyCode) {
        return navigator.getGameAction(keyCode);
    }

    public static int toKeyCode(int gameAction) {
        return navigator.getKeyCode(gameAction);
    }

    /**
     * Null while a dialog is open; otherwise whatever buildCommandList gives, which is null unless
     * a subclass overrides it.
     */
    public final Vector getCommands() {
        if (hasMenu()) {
            return null;
        }
        return buildCommandList();
    }

    public Vector buildCommandList() {
        return null;
    }

    // Inserts the command ordered by priority, skipping nulls and duplicates
    public static void addCommandSorted(Vector list, Command cmd) {
        if (cmd == null || list.contains(cmd)) {
            return;
        }
        // The list stays in ascending priority order. A new command with priority equal to or above
        // the last one's is appended. Otherwise it goes before the first entry with strictly higher
        // priority, after any equal ones.
        if (!list.isEmpty() && ((Command) list.elementAt(list.size() - 1)).getPriority() > cmd.getPriority()) {
            // Example: with priorities [1, 5, 5, 9] and a new command of priority 5, the last
            // entry 9 is higher. The loop therefore stops at 9 and inserts there, giving [1, 5, 5,
            // 5, 9].
            for (int i = 0; i < list.size(); i++) {
                Command existing = (Command) list.elementAt(i);
                if (existing.getPriority() > cmd.getPriority()) {
                    list.insertElementAt(cmd, i);
                    return;
                }
            }
            return;
        }
        list.addElement(cmd);
    }

    /**
     * An explicitly set listener wins. Otherwise the screen itself is returned if it implements
     * CommandListener, else null.
     */
    public final CommandListener getCommandListener() {
        if (commandListener != null) {
            return commandListener;
        }
        if (this instanceof CommandListener) {
            CommandListener cl = (CommandListener) this;
            return cl;
        }
        return null;
    }

    public final void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public String getTitle() {
        return title;
    }

    public final void setTitle(String text) {
        setTitleImage(text, titleImage);
    }

    /**
     * Title text goes through StringUtil.nullToEmpty. setTitle keeps the current image, and the
     * one-argument setTitleImage keeps the current text.
     */
    public void setTitleImage(String text, Image image) {
        title = StringUtil.nullToEmpty(text);
        titleImage = image;
    }

    public final void setTitleImage(Image image) {
        setTitleImage(title, image);
    }

    public final boolean isCurrent() {
        return navigator.activeScreen == this;
    }

    /**
     * Repaints only when this screen is the one the navigator shows.
     */
    public final void refresh() {
        if (isCurrent()) {
            navigator.refreshScreen();
        }
    }

    public final AlertDialog showNotice(String text) {
        keepOpen = false;
        return showPrompt(text, 0, null, null);
    }

    public final AlertDialog showSimple(String text) {
        return showHandledWith(text, null, null);
    }

    public final AlertDialog showHandled(String text, CommandHandler handler) {
        return showHandledWith(text, handler, null);
    }

    /**
     * Records the text in message and shows it as a prompt with timeout 2 and the given handler
     * and target.
     */
    public final AlertDialog showHandledWith(String text, CommandHandler handler, Object target) {
        keepOpen = false;
        message = text;
        return showPrompt(text, 2, handler, target);
    }

    public final void resetMenu() {
        message = null;
        dismissMenu();
    }

    /**
     * Also updates the open dialog, if there is one, so the text it shows follows.
     */
    public void setMessage(String text) {
        message = text;
        AlertDialog dialog = menu;
        if (dialog != null) {
            dialog.setMessage(text);
        }
    }

    public final void resume() {
        onResume();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Any exception from platformRequest is reported to the user as unsupported and yields false.
     */
    public final boolean openUrl(String url) {
        try {
            MORANGE.instance.platformRequest(url);
            return true;
        } catch (Exception ex) {
            showMessage(
                    Localizer.translate("Your device does not support this function."),
                    1
            );
            return false;
        }
    }

    // Tests whether the point lies on the scroll bar strip at the right edge
    public final boolean hitScrollBar(int x, int y, boolean isPress) {
        if (!(this instanceof PageNavigator)) {
            return false;
        }
        int barTop = getScrollTop();
        // The strip is 6/180 of the screen width, rounded down; for example, 8 pixels on a
        // 240-pixel-wide screen.
        int barWidth = 6 * screenWidth / 180;
        // Both ends of the track are inclusive, and a press inside it also pages through
        // scrollToPosition.
        if (x >= screenWidth - barWidth && y >= barTop && y <= barTop + getScrollHeight()) {
            if (isPress) {
                scrollToPosition(y);
            }
            return true;
        }
        return false;
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void handlePointerPressed(int x, int y) {
        scrollDragging = false;
        dragOffset = -1;
        AlertDialog dialog = menu;
        // The dialog takes the press first. Only when it declines do the scroll bar or the
        // subclass see it.
        if (dialog == null || !dialog.onPointerPressed(x, y)) {
            boolean onScrollbar = hitScrollBar(x, y, true);
            int thumbY = getThumbY();
            int thumbH = getThumbHeight();
            // A drag starts only when the press lands on the thumb itself. The offset is recorded
            // even off the thumb, but it is used only while dragging.
            scrollDragging = onScrollbar && y >= thumbY && y <= thumbY + thumbH;
            dragOffset = y - thumbY;
            // Presses on the strip are consumed here and never reach onPointerPressed.
            if (!onScrollbar) {
                onPointerPressed(x, y);
            }
        }
    }

    /**
     * A release ends any drag, then follows the same order as a press: dialog, scroll bar,
     * subclass. A release on the strip does not page.
     */
    public void handlePointerReleased(int x, int y) {
        scrollDragging = false;
        dragOffset = -1;
        AlertDialog dialog = menu;
        if (dialog == null || !dialog.onPointerReleased(x, y)) {
            if (!hitScrollBar(x, y, false)) {
                onPointerReleased(x, y);
            }
        }
    }

    /**
     * Drags bypass the dialog. During a thumb drag they become setPage calls; otherwise they go to
     * the subclass.
     */
    public void handlePointerDragged(int x, int y) {
        if (scrollDragging) {
            ((PageNavigator) this).setPage(y, dragOffset);
        } else {
            onPointerDragged(x, y);
        }
    }

    public final void handleKey(int keyCode) {
        toGameAction(keyCode);
        // key '1' is remapped to the key of game action 8
        if (keyCode == '1') {
            keyCode = toKeyCode(8);
        }
        // The dialog gets the key first. If the screen does not consume it either, keys '3' and
        // -11 close the screen through onHide.
        AlertDialog dialog = menu;
        if (dialog != null && dialog.onKeyPressed(keyCode)) {
            return;
        }
        if (!onKeyPressed(keyCode)) {
            if (keyCode == '3' || keyCode == -11) {
                onHide();
            }
        }
    }

    public static int getColorCount() {
        return Colors.trackColors.length;
    }

    /** The label of the screen's own menu key, offered with its commands; blank for none. */
    public String getMenuLabel() {
        return null;
    }

    /** The menu key was pressed; true when the screen took it. */
    public boolean onMenuPressed() {
        return false;
    }

    public boolean isSearchable() {
        return false;
    }

    public boolean isModal() {
        return false;
    }

    public String getSearchText() {
        return null;
    }

    public int getMatchCount() {
        return -1;
    }

    public void filter(String query) {
    }

    public String getHelpUrl() {
        return null;
    }

    public boolean isBusy() {
        return false;
    }

    public int getBackgroundColor() {
        return 0xE9E7E3;
    }

    /**
     * Zero when there is neither title text nor an image; otherwise one row.
     */
    public final int getHeaderHeight() {
        if (StringUtil.isEmpty(getTitle()) && titleImage == null) {
            return 0;
        }
        return rowHeight;
    }

    public final int drawTitle(Graphics g, int offset, int width) {
        return drawTitleAt(g, offset, width, 0, -1, true);
    }

    public final int drawTitleAt(Graphics g, int offset, int width, int textY, int textColor, boolean drawBg) {
        return drawTitleFull(g, offset, width, textY, textColor, drawBg, true);
    }

    // Draws the title bar and returns the y below it
    public final int drawTitleFull(
            Graphics g,
            int offset,
            int width,
            int textY,
            int textColor,
            boolean drawBg,
            boolean centered
    ) {
        String titleText = getTitle();
        int curY = offset;
        int imageWidth = 0;
        int textWidth = 0;

        if (!StringUtil.isEmpty(titleText)) {
            textWidth = 0 + Resources.font.stringWidth(titleText);
        }
        Image icon = titleImage;
        if (icon != null) {
            imageWidth = icon.getWidth();
            textWidth = textWidth + imageWidth;
        }

        // Centred content starts halfway into the spare width. For example, width 240, text 100
        // and image 16 give (240 - 116) / 2 = 62 pixels past offset. Content wider than width
        // starts at offset.
        int startX = offset + (centered ? Math.max(0, (width - textWidth) / 2) : 0);

        // The background band is drawn only when there is text or an image to show.
        if (textWidth > 0 && drawBg) {
            CommonUtils.drawCachedTiles(g, offset, curY, width, rowHeight, 0xD3E2FE);
        }
        Image image = titleImage;
        if (image != null) {
            g.drawImage(image, startX, 0, 0);
        }
        if (!StringUtil.isEmpty(titleText)) {
            Font previousFont = g.getFont();
            g.setFont(Resources.font);
            g.setColor(textColor < 0 ? 0 : textColor);
            g.drawString(titleText, startX + imageWidth, textY + textOffset, 0);
            g.setFont(previousFont);
            // Only title text advances the returned y; an image alone leaves it at offset.
            curY = curY + rowHeight;
        }

        // A hint icon goes in the corner of every screen except the home one while the navigator's
        // overlay flag is set.
        if (Screen.navigator.showOverlay && this != Screen.navigator.getHomeScreen()) {
            Image hint = Resources.getImage(Resources.HINT_ICON);
            g.drawImage(hint, 1, 1, 0);
        }

        // The grey separator under the text adds one pixel, so with text the result is offset +
        // rowHeight + 1.
        if (!StringUtil.isEmpty(titleText)) {
            g.setColor(0x888888);
            g.drawLine(0, curY, width, curY);
            curY++;
        }
        return curY;
    }

    public final void paintScreen(Graphics g) {
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        boolean sizeChanged = false;
        // Comparing against the last clip size runs refreshLayout only on a resize, and also on
        // the first paint, since the stored size starts at zero.
        if (width != lastClipWidth) {
            lastClipWidth = width;
            sizeChanged = true;
        }
        if (height != lastClipHeight) {
            lastClipHeight = height;
            sizeChanged = true;
        }
        if (sizeChanged) {
            refreshLayout();
        }

        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, width, height);
        // Order matters: background, then subclass content, then the scroll bar, then the dialog,
        // so each layer paints over the one before.
        paintAll(g);

        if (this instanceof PageNavigator) {
            int trackHeight = getScrollHeight();
            int trackTop = getScrollTop();
            int thumbHeight = getThumbHeight();
            int thumbY = getThumbY();
            int[] colors = Colors.thumbColors;
            // The track and thumb are drawn only when the thumb is shorter than the track. Each is
            // placed at screenWidth minus the length of its color array.
            if (thumbHeight > 0 && thumbHeight < trackHeight) {
                CommonUtils.drawGradientLines(
                        g,
                        Colors.trackColors,
                        screenWidth - Colors.trackColors.length,
                        trackTop,
                        trackHeight,
                        true,
                        false
                );
                CommonUtils.drawGradientLines(
                        g,
                        colors,
                        screenWidth - colors.length,
                        thumbY,
                        thumbHeight,
                        true,
                        false
                );
            }
        }

        AlertDialog dialog = menu;
        if (dialog != null) {
            dialog.paint(g);
        }
    }

    public void refreshLayout() {
        refresh();
    }

    /**
     * These geometry getters return -1 for screens that are not PageNavigators. The track runs
     * from below the header to above the navigator's bottom bar.
     */
    public final int getScrollTop() {
        if (!(this instanceof PageNavigator)) {
            return -1;
        }
        return getHeaderHeight();
    }

    public final int getScrollHeight() {
        if (!(this instanceof PageNavigator)) {
            return -1;
        }
        return screenHeight - getHeaderHeight() - navigator.bottomBarHeight();
    }

    public final int getThumbHeight() {
        if (!(this instanceof PageNavigator)) {
            return -1;
        }
        int pageCount = ((PageNavigator) this).getPageCount();
        // No pages means no thumb, which also keeps the division below from dividing by zero.
        if (pageCount <= 0) {
            return -1;
        }
        int trackHeight = getScrollHeight();
        int pageIndex = ((PageNavigator) this).getPageIndex();
        int pageCountAgain = ((PageNavigator) this).getPageCount();
        // The height is the track scaled by page index over page count, with a floor of 20/208 of
        // the screen height. For example, track 180, index 2 and count 6 give 60, against a floor
        // of 20 on a 208-pixel screen.
        int thumbHeight = trackHeight * pageIndex / pageCountAgain;
        int minHeight = 20 * screenHeight / 208;
        return Math.max(minHeight, thumbHeight);
    }

    public final int getThumbY() {
        if (!(this instanceof PageNavigator)) {
            return -1;
        }
        int pageCount = ((PageNavigator) this).getPageCount();
        if (pageCount <= 0) {
            return -1;
        }
        int pageSize = ((PageNavigator) this).getPageSize();
        int thumbHeight = getThumbHeight();
        int trackHeight = getScrollHeight();
        int pageCountAgain = ((PageNavigator) this).getPageCount();
        int thumbTop = getScrollTop();
        // The top is offset by the track scaled by page size over page count, then clamped so the
        // thumb ends no lower than the track's end. For example, top 20, track 180, size 5 and
        // count 6 give 20 + 150 = 170. With a 60-pixel thumb this is pulled back to 200 - 60 =
        // 140.
        int yOffset = pageSize * trackHeight / pageCountAgain;
        int thumbY = thumbTop + yOffset;
        int maxTop = thumbTop + trackHeight;
        if (thumbY + thumbHeight > maxTop) {
            thumbY = maxTop - thumbHeight;
        }
        return thumbY;
    }

    public final void scrollToPosition(int y) {
        if (!(this instanceof PageNavigator)) {
            return;
        }
        int thumbHeight = getThumbHeight();
        int thumbY = getThumbY();
        if (thumbHeight < 0) {
            return;
        }
        // A press above the thumb calls nextPage and one below it calls previousPage; a press on
        // the thumb does nothing here.
        if (y < thumbY) {
            ((PageNavigator) this).nextPage();
        } else if (y > thumbY + thumbHeight) {
            ((PageNavigator) this).previousPage();
        }
    }

    public final void transferTo(Screen target, int transitionType) {
        // The target inherits this screen's return point, so closing the target goes back past
        // this screen.
        target.returnTo = returnTo;
        navigator.showScreen(target, transitionType);
        target.onShow();
    }

    public void onShow() {
        Displayable current = MORANGE.instance.display.getCurrent();
        // If the navigator is already on display, this screen is shown over the active one, which
        // becomes the return point; an already active screen is left alone. Otherwise the current
        // Displayable becomes the return point and the navigator is put on the display.
        if (current == navigator) {
            if (!isCurrent()) {
                returnTo = navigator.activeScreen;
                navigator.showScreen(this, 1);
            }
        } else {
            returnTo = current;
            navigator.showScreen(this, 0);
            MORANGE.instance.display.setCurrent(navigator);
            refresh();
        }
    }

    public final void enterFrom(Object returnTarget) {
        onShow();
        // Set after onShow, because onShow overwrites returnTo.
        returnTo = returnTarget;
    }

    public void onHide() {
        // The home screen never navigates away. Any other screen dismisses its dialog and returns
        // by the type of its return point, and a null return point leads to the home screen.
        if (this != navigator.getHomeScreen()) {
            dismissMenu();
            if (returnTo == null) {
                navigator.getHomeScreen().enterFrom(null);
            } else if (returnTo instanceof Displayable) {
                MORANGE.instance.display.setCurrent((Displayable) returnTo);
            } else if (returnTo instanceof Screen) {
                navigator.showScreen((Screen) returnTo, 2);
            }
        }
        // Cleared in every case, the home screen included.
        returnTo = null;
    }

    public final boolean requireOnline() {
        // Any session state other than 1 counts as offline and shows a notice with timeout 1.
        if (MORANGE.instance.session.state != 1) {
            showMessage(
                    Localizer.translate("You need to get online to use this feature."),
                    1
            );
            return false;
        }
        return true;
    }

    public final void showPremiumOnly(String featureName) {
        // Any open dialog and message are cleared before the notice is shown.
        resetMenu();
        showMessage(
                Localizer.translate("Only Premium users can ") + featureName,
                this instanceof CommandListener ? 66 : 1
        );
    }
}
