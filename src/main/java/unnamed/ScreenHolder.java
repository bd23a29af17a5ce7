package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import Main.MORANGE;

/** The one Canvas the screens are shown in: it paints the active Screen, passes it the input and carries its commands. */
public final class ScreenHolder extends Canvas implements CommandListener {
    /** The screen on display. */
    public Screen activeScreen;
    /** The screen a closed screen without a return target goes back to. */
    private Screen homeScreen;
    /** True between beginUpdate and endUpdate, while a screen's state changes; list items are not repainted then. */
    public boolean skipRedraw;
    private int updateDepth;
    /** Set while a page loads in the background; screens other than the home screen then draw the hint icon in their title. */
    public boolean showOverlay;
    /** The commands now on the canvas. */
    private Vector commands = new Vector();
    /** The active screen's menu key, as a command; made again when its label changes. */
    private Command menuCommand;
    /** The new-message banner over the screens, once a source registered (addBannerSource). */
    private static MessageBanner banner;

    /** source's alerts (e.g. a new chat message) show in the banner while it has one. */
    public static synchronized void addBannerSource(BannerSource source) {
        MessageBanner.register(source);
        if (banner == null) {
            banner = new MessageBanner();
        }
    }

    public static void removeBannerSource(BannerSource source) {
        MessageBanner.unregister(source);
    }

    public ScreenHolder() {
        Screen.screenWidth = getWidth();
        Screen.screenHeight = getHeight();
        setCommandListener(this);
    }

    protected final void sizeChanged(int width, int height) {
        Screen.screenWidth = width;
        Screen.screenHeight = height;
        repaint();
    }

    protected final void paint(Graphics g) {
        Screen screen = activeScreen;
        if (screen != null) {
            screen.paintScreen(g);
        }
        if (banner != null) {
            banner.paint(g);
        }
        LoadingAnimation.getInstance().paintFrames(g);
    }

    protected final void keyPressed(int keyCode) {
        Screen screen = activeScreen;
        if (banner != null && MessageBanner.isActive(banner) && banner.keyPressed(keyCode)) {
            return;
        }
        if (screen != null) {
            screen.handleKey(keyCode);
        }
    }

    /** The banner takes # also as a repeat: the device counts a key held until a release of the same character ('#' let go as '3' once shift is up). */
    protected final void keyRepeated(int keyCode) {
        if (banner != null && MessageBanner.isActive(banner)) {
            banner.keyPressed(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        Screen screen = activeScreen;
        if (banner != null && banner.pointerPressed(x, y)) {
            return;
        }
        if (screen != null) {
            screen.handlePointerPressed(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        Screen screen = activeScreen;
        if (screen != null) {
            screen.handlePointerReleased(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        Screen screen = activeScreen;
        if (screen != null) {
            screen.handlePointerDragged(x, y);
        }
    }

    /**
     * Makes screen the active one. Transition 1 (forward) slides a list screen in; 0 (first
     * show) and 2 (back) show it at once.
     */
    public final void showScreen(Screen screen, int transition) {
        Screen previous = activeScreen;
        if (previous != screen) {
            if (previous != null) {
                previous.onPause();
            }
            activeScreen = screen;
            if (transition == 1 && screen instanceof MessageListScreen) {
                ((MessageListScreen) screen).handleScrollIn();
            }
        }
        screen.resume();
        refreshScreen();
    }

    public final Screen getHomeScreen() {
        return homeScreen;
    }

    public final void setHomeScreen(Screen screen) {
        homeScreen = screen;
    }

    /**
     * Passes a command to the active screen's listener; a command holding a submenu opens it as a
     * menu dialog on the screen instead.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (!isShown()) {
            // Picked from the device's own menu list: its switch back to the canvas is queued, so the
            // command runs after it, with the canvas current.
            MORANGE.instance.display.callSerially(new Runnable() {
                public void run() {
                    runCommand(command, displayable);
                }
            });
        } else {
            runCommand(command, displayable);
        }
    }

    private void runCommand(Command command, Displayable displayable) {
        Screen screen = activeScreen;
        if (screen == null || screen.getCommandListener() == null) {
            return;
        }
        if (command == menuCommand) {
            screen.onMenuPressed();
        } else if (MenuCommand.isSubMenu(command)) {
            screen.showMenu(command.getLabel(), screen.getCommandListener(), ((MenuCommand) command).subCommands, 0);
        } else {
            screen.getCommandListener().commandAction(command, displayable);
        }
    }

    /** Puts the active screen's current commands on the canvas (separators have no place among lcdui commands) and repaints it. */
    public final void refreshScreen() {
        // The list's request to draw its items again (a paint during an update clears its buffer
        // without drawing them), made under the lock the paint takes it under, so none is lost.
        synchronized (MessageListScreen.paintLock) {
            MessageListScreen.skipPaint = true;
        }
        updateCommands();
        repaint();
    }

    private void updateCommands() {
        Screen screen = activeScreen;
        Vector all = screen == null ? null : screen.getCommands();
        // The menu key goes with the screen's own commands (a fresh list), not with an open dialog's.
        String label = all == null ? null : screen.getMenuLabel();
        if (label != null && label.trim().length() > 0) {
            if (menuCommand == null || !label.equals(menuCommand.getLabel())) {
                menuCommand = new Command(label, Command.SCREEN, 0);
            }
            all.insertElementAt(menuCommand, 0);
        }
        // The canvas's commands change on the event thread, which also walks them (showing the canvas,
        // building the device's menu list).
        final Vector wanted = all;
        MORANGE.instance.display.callSerially(new Runnable() {
            public void run() {
                setCommands(wanted);
            }
        });
    }

    private void setCommands(Vector all) {
        Vector wanted = new Vector();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (!MenuCommand.isSeparator((Command) all.elementAt(i))) {
                wanted.addElement(all.elementAt(i));
            }
        }
        boolean same = wanted.size() == commands.size();
        for (int i = 0; same && i < wanted.size(); i++) {
            same = wanted.elementAt(i) == commands.elementAt(i);
        }
        if (!same) {
            for (int i = 0; i < commands.size(); i++) {
                removeCommand((Command) commands.elementAt(i));
            }
            for (int i = 0; i < wanted.size(); i++) {
                addCommand((Command) wanted.elementAt(i));
            }
            commands = wanted;
        }
    }

    public final synchronized void beginUpdate() {
        updateDepth++;
        skipRedraw = true;
    }

    public final void endUpdate() {
        synchronized (this) {
            if (updateDepth > 0) {
                updateDepth--;
            }
            skipRedraw = updateDepth > 0;
        }
        refreshScreen();
    }

    /** True while the canvas is on display. */
    public final boolean isReady() {
        return isShown();
    }

    /** Height of a bar the canvas keeps at its bottom; the soft keys are lcdui commands outside the canvas, so none. */
    public final int bottomBarHeight() {
        return 0;
    }

    /** Asks for a search text and filters the active screen with it, when that screen can be searched. */
    public final void showSearch() {
        final Screen screen = activeScreen;
        if (screen == null || !screen.isSearchable()) {
            return;
        }
        new TextInputDialog(Localizer.translate("Search"), screen.getSearchText(), 100, TextField.ANY).show(new TextInputListener() {
            public void onValueChanged(String text, Object tag) {
                screen.filter(text);
            }
        });
    }
}
