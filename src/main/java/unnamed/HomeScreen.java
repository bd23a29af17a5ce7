package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class HomeScreen extends MessageListScreen implements AnimationAnchor, PageLoadListener, PayloadCodec, AppComponent, ScrollListener {
    public static String alertSoundPath = "/home/alert.amr";
    public static boolean audioAlertEnabled;
    public static boolean backlightEnabled;
    public static boolean bringToForeground;
    public static HomeScreen instance;
    public static int vibrationTime = 1000;
    public static String vibrateKey = "HOME_ENABLE_VIBRATION";
    public static String foregroundKey = "HOME_BRING_TO_FOREGROUND";
    public static String audioAlertKey = "HOME_ENABLE_AUDIO_ALERT";
    public static String backlightKey = "HOME_ENABLE_BACKLIGHT";
    public static boolean vibrationEnabled;

    static {
        bringToForeground = ConfigStore.loadWithDefault(foregroundKey, "1").equals("1");
        vibrationEnabled = ConfigStore.loadWithDefault(vibrateKey, "1").equals("1");
        audioAlertEnabled = ConfigStore.loadWithDefault(audioAlertKey, "1").equals("1");
        backlightEnabled = ConfigStore.loadWithDefault(backlightKey, "0").equals("1");
    }

    private ListItemView exitLink;
    private ListItemView feelItLink;
    private int changedIndex = -1;
    private ListRow topBanner;
    private ListRow bottomBanner;
    private Command refreshCommand;
    private ListItemView loginLink;
    private ListItemView registerLink;
    private Command separatorCommand;
    private Command settingsCommand;
    private Command logoutCommand;
    private Command exitCommand;
    private ListItemView loginProgressItem;
    private StyledItem labelItem;
    private ScrollAnimator scroller;
    private int scrollOffset = 0;
    private ChoiceItem loginForm;
    private Object loader;
    private String homePageUser = null;
    private Vector pinnedItems = new Vector();

    private Vector pendingActions = new Vector();

    public HomeScreen() {
        super(Localizer.midletName, null, false);
        setSuspended(false);
        refreshCommand = new Command(Localizer.translate("Refresh"), 1, 0);
        settingsCommand = new Command(Localizer.translate("Settings"), 1, 1);
        separatorCommand = new Command("-", 1, 900);
        logoutCommand = new Command(Localizer.translate("Logout"), 1, 910);
        exitCommand = new Command(Localizer.translate("Exit"), 1, 1000);
        scroller = new ScrollAnimator(this);
        labelItem = addTextItem(Localizer.translate("Welcome"), 391, 4473924, -1);
        loginForm = NetworkCommunicator.createConnectionTypeChoice(this);
        loginForm.label4 = "";
        // In WAP-only mode the banners and connection form are never created, so every later use
        // of them is behind the same check.
        if (!MORANGE.instance.wapOnly) {
            topBanner = (ListRow) addItem(new ListRow(this, "", getBackgroundColor(), true, (byte) 1));
            topBanner.setVisible(true);
            addItem(loginForm);
            bottomBanner = (ListRow) addItem(new ListRow(this, "", 16777215, true, (byte) 2));
        }
        registerLink = (ListItemView) addItem(new ListItemView(this, Localizer.translate("Register Now"), "", "", 2, null, null)).setLabel("URL");
        loginLink = (ListItemView) addItem(new ListItemView(this, Localizer.translate("Login"), "", "", 2, null, null)).setLabel("URL");
        feelItLink = (ListItemView) addItem(new ListItemView(this, Localizer.translate("Feel It"), "", "", 2, null, null)).setLabel("URL");
        exitLink = (ListItemView) addItem(new ListItemView(this, Localizer.translate("Exit"), "", "", 2, null, null)).setLabel("URL");
        loginProgressItem = new ListItemView(this, new StringBuffer().append(Localizer.translate("Login in progress")).append("...").toString(), new StringBuffer().append(Localizer.translate("Please wait")).append("...").toString(), "", 2, null, null);
        MORANGE.instance.session.dispatcher.addHandler(32, this);
        HomeHooks.attach();
        Screen.navigator.setHomeScreen(this);
        scrollBar = new ScrollAnimator(this);
        updateLoginRows();
        setSuspended(true);
        if (!MORANGE.instance.wapOnly) {
            // Opens the connection form once the screen is shown.
            onItemSelected(loginForm);
        }
        SettingsScreen.getInstance().addLink(this, getBaseUrl());
    }

    /**
     * Undoes the registrations made by the constructor and clears the singleton; the old instance
     * is returned to the caller.
     */
    public static AppComponent releaseInstance() {
        if (instance == null) return null;
        HomeHooks.detach();
        MORANGE.instance.session.dispatcher.removeHandler(32, instance);
        SettingsScreen.getInstance().removeLink((AppComponent) instance);
        HomeScreen previous = instance;
        instance = null;
        return previous;
    }

    public static synchronized HomeScreen getInstance() {
        if (instance == null) {
            instance = new HomeScreen();
        }
        return instance;
    }

    public void onShow() {
        super.onShow();
        setTitle(null);
    }

    private static void sendRequest(byte messageType, Vector payload, String context, int operation, Object argument) {
        MORANGE.instance.session.sendRequest(context, 32, operation, new HomeMessage().withItems(messageType, payload), argument);
    }

    public void onPause() {
        scrollOffset = 0;
        super.onPause();
    }

    public void onResume() {
        scrollOffset = 0;
        super.onResume();
    }

    public void updateLoginRows() {
        boolean loggedOut;
        // Every item is inserted at index 0, so the last one added ends up on top: label, top
        // banner, form, bottom banner, register, login, feel-it, then exit.
        if ((loggedOut = MORANGE.instance.session.state == 0)) {
            clearItems();

            addItem(exitLink, 0);
            if (!MORANGE.instance.noReg && !MORANGE.instance.noAutoReg) {
                addItem(feelItLink, 0);
            }

            addItem(loginLink, 0);
            if (!MORANGE.instance.noReg) {
                addItem(registerLink, 0);
            }
            if (!MORANGE.instance.wapOnly) {
                addItem(bottomBanner, 0);
                addItem(loginForm, 0);
                addItem(topBanner, 0);
            }
            addItem(labelItem, 0);
        } else {
            removeItem(labelItem);
            removeItem(feelItLink);
            if (!MORANGE.instance.wapOnly) {
                removeItem(topBanner);
                removeItem(loginForm);
                removeItem(bottomBanner);
            }
            removeItem(loginLink);
            removeItem(registerLink);
            removeItem(exitLink);
        }
        // The progress row shows only while sessionState is 2, and its removal goes through the
        // queue so it can animate.
        if (MORANGE.instance.session.state == 2) {
            addItem(loginProgressItem, 0);
        } else {
            enqueueRemoval(loginProgressItem);
        }
    }

    /**
     * Takes over the other screen's items, makes this screen their parent, puts pinned items back
     * on top and restores the saved focus.
     */
    public void onPageLoaded(MessageListScreen screen) {
        LoadingAnimation.getInstance().removeListener(this);
        Vector vector;
        if ((vector = screen.items).isEmpty()) return;

        int savedFocus = super.focusIndex;
        setSuspended(false);
        clearItems();

        synchronized (items) {
            synchronized (vector) {
                for (int i = 0; i < vector.size(); i++) {
                    ((ViewItem) vector.elementAt(i)).parent = this;
                    items.addElement(vector.elementAt(i));
                }
            }
            synchronized (pinnedItems) {
                for (int i2 = 0; i2 < pinnedItems.size(); i2++) {
                    addItem((ViewItem) pinnedItems.elementAt(i2), 0);
                }
            }
        }
        if (!screen.specialItems.isEmpty()) {
            addItems(screen.specialItems);
        }
        // The focus is restored after the list is rebuilt, since clearItems and the re-adds change
        // it.
        super.pendingSelectIndex = savedFocus;
        updateTotalHeight();
        setSuspended(true);
        if (!items.isEmpty() && StartScreen.getInstance().isCurrent()) {
            enterFrom(null);
        }
    }

    /**
     * On wide screens each half of the width, less one font height, is used.
     */
    public int getAnimationX() {
        if (isCurrent()) {
            return (screenWidth - LoadingAnimation.getFrameWidth()) / 2;
        }
        return screenWidth;
    }

    public int getAnimationY() {
        if (isCurrent()) {
            return (screenHeight - LoadingAnimation.getFrameHeight()) / 2;
        }
        return screenHeight;
    }

    private void loadWebHome(boolean refresh) {
        WebInterface webInterface;
        if ((webInterface = (WebInterface) ServiceRegistry.get("WebInterface")) != null) {
            loader = webInterface.loadWith(loader, "mohomepage:ShowHome?embedImages=0", this, refresh);
        }
        if (items.isEmpty()) {
            LoadingAnimation.getInstance().addListener(this);
        }
    }

    public void activate() {
        updateLoginRows();
        if (items.isEmpty()) {
            loadHomePage();
        }
        homePageUser = MORANGE.instance.username;
        // A refresh is forced only when the list is still empty.
        loadWebHome(items.isEmpty());
    }

    public void stop() {
        setSuspended(false);
        updateLoginRows();
        setSuspended(true);
        LoadingAnimation.getInstance().removeListener(this);
    }

    public void setUser(String username) {
    }

    public void pause() {
    }

    /** The home page load ended without a page: the loading indicator goes. */
    public void onImagesApplied() {
        LoadingAnimation.getInstance().removeListener(this);
    }

    public void loadHomePage() {
        // A page loaded for a different username is not reloaded here; onLoad records the current
        // username and loads the web home itself.
        if (!StringUtil.isEmpty(homePageUser) && !homePageUser.equals(MORANGE.instance.username)) {
            return;
        }
        homePageUser = MORANGE.instance.username;
        WebInterface webInterface;
        if ((webInterface = (WebInterface) ServiceRegistry.get("WebInterface")) != null) {
            loader = webInterface.loadWith(loader, "mohomepage:ShowHome?embedImages=0", this);
        }
    }

    /**
     * After login: the login rows go, with those still queued (a logged-out activation adds them
     * one animation at a time), and a home page that an activation before the connection could
     * not get (the web component offline, or not yet loaded) is asked for again.
     */
    public void reloadIfOffline() {
        synchronized (pendingActions) {
            pendingActions.removeAllElements();
        }
        updateLoginRows();
        // updateLoginRows queues the progress row's removal behind a running animation: it goes at once.
        synchronized (pendingActions) {
            pendingActions.removeAllElements();
        }
        removeItem(loginProgressItem);
        if (homePageUser != null && items.isEmpty()) {
            loadHomePage();
        }
    }

    public String getBaseUrl() {
        return Localizer.translate("Home Screen");
    }

    private void showExitConfirm() {
        showMessageWith(Localizer.translate("Confirm to exit?"), 12, exitCommand);
    }

    public void open() {
        (new HomeScreenSettings()).onShow();
    }

    public void populateCommands(Vector commands) {
        super.populateCommands(commands);
        commands.removeElement(defaultCommand);
        addCommandSorted(commands, settingsCommand);
        addCommandSorted(commands, separatorCommand);
        // Refresh and logout are offered only while sessionState is 1.
        if (MORANGE.instance.session.state == 1) {
            addCommandSorted(commands, refreshCommand);
            addCommandSorted(commands, logoutCommand);
        }
        addCommandSorted(commands, exitCommand);
    }

    /**
     * Logout and exit ask first; the confirmation returns as a MenuCommand of kind 1 or 2 whose
     * payload is the original command.
     */
    public boolean handleCommand(Command command) {
        if (command == refreshCommand) {
            loadWebHome(true);
        } else if (command == logoutCommand) {
            showMessageWith(Localizer.translate("Confirm to logout?"), 12, logoutCommand);
        } else if (command == exitCommand) {
            showExitConfirm();
        } else {
            if (command == settingsCommand) {
                SettingsScreen.getInstance().onShow();
            } else if (!(command instanceof MenuCommand)) return false;
            else {
                switch (((MenuCommand) command).kind) {
                    case 1:
                    case 2:
                        Object payload;
                        if ((payload = ((MenuCommand) command).payload) == exitCommand) {
                            MORANGE.instance.destroyApp(true);
                        } else if (payload == logoutCommand) {
                            // Pinned items are dropped on logout so they are not restored for the
                            // next user.
                            pinnedItems.removeAllElements();
                            MORANGE.instance.logout();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }
        return true;
    }

    public void onHide() {
        hideSuper();
    }

    private void addItem(ViewItem item, int index) {
        // The duplicate check sees the current items and the changes still waiting in
        // pendingActions: an item whose last queued change is an add is not queued again.
        if (items.contains(item)) return;
        synchronized (pendingActions) {
            for (int i = pendingActions.size() - 1; i >= 0; i--) {
                PendingChange ref = (PendingChange) pendingActions.elementAt(i);
                if (ref.item == item) {
                    if (ref.kind == 1) return;
                    break;
                }
            }
            pendingActions.addElement(new PendingChange(item, (byte) 1, index));
        }
        processQueue();
    }

    /**
     * With order 5, a list whose counters report 0, 3 and 7 gives the index of the counter with 7;
     * if no counter qualifies, the given index is kept.
     */
    private int findInsertIndex(ListItemView item, int index) {
        if (item.order == 0) return index;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Object element;
                int order;
                if ((element = items.elementAt(i)) instanceof OrderedItem && ((order = ((OrderedItem) element).getSortOrder()) != 0 && order >= item.order)) {
                    return i;
                }
            }
            return index;
        }
    }

    // Applies one queued add (kind 1) or remove (kind 2); on wide screens the change is animated.
    private void processQueue() {
        // Only one queued change runs at a time: while the scroller is still animating this
        // returns, and onScrolled calls it again once the scroller goes idle, so the queue
        // drains one item per animation.
        if (!scroller.idle) return;

        PendingChange ref = null;
        synchronized (pendingActions) {
            if (pendingActions.isEmpty()) return;
            ref = (PendingChange) pendingActions.firstElement();
            pendingActions.removeElementAt(0);
        }

        setSuspended(false);
        if (ref.kind == 1) {
            if (ref.item instanceof ListItemView) {
                // The requested index holds only for items with order 0; ordered items are moved
                // before the first counter whose count is at least their order.
                ref.index = findInsertIndex((ListItemView) ref.item, ref.index);
            }
            super.insertItem(ref.item, ref.index);
            if (isCurrent()) {
                changedIndex = ref.index;
                // An add gives a negative offset of the item's height and a remove a positive one;
                // getItemGap applies it to every item from changedIndex on, so later rows slide
                // into place.
                scrollOffset = ref.item.getVisibleHeight() * (ref.kind == 1 ? -1 : 1);
            }
        } else {
            if (isCurrent()) {
                changedIndex = items.indexOf(ref.item);
                scrollOffset = ref.item.getVisibleHeight() * (ref.kind == 1 ? -1 : 1);
            }
            super.removeItem(ref.item);
        }
        setSuspended(true);
        if (isCurrent()) {
            try {
                // The short pause lets the changed layout paint before the next step runs.
                Thread.sleep(50L);
            } catch (Exception ignored) {
            }
            // Items that are not ListItemView get no animation, so the next queued change is
            // applied at once by recursion; ListItemView items start a fling, and the next change
            // waits for the scroller to go idle.
            if (!(ref.item instanceof ListItemView)) {
                processQueue();
                return;
            } else {
                scrollOffset = ref.item.getVisibleHeight() * (ref.kind == 1 ? -1 : 1);
                scroller.fling(scrollOffset);
                return;
            }
        }
    }

    private void enqueueRemoval(ViewItem item) {
        if (item == null) return;
        synchronized (pendingActions) {
            pendingActions.addElement(new PendingChange(item, (byte) 2, items.indexOf(item)));
        }
        processQueue();
    }

    public boolean hasBackBuffer() {
        if (changedIndex >= 0) return true;
        return false;
    }

    /**
     * Returns the animation offset for rows at or below the changed row, and 0 for all rows when
     * no change is animating.
     */
    public int getItemGap(int index) {
        if (changedIndex >= 0 && index >= changedIndex) {
            return scrollOffset;
        }
        return 0;
    }

    /**
     * Once the scroller is idle the offset and the marker are reset before the next queued change
     * starts, so no leftover gap carries into it.
     */
    public void onScrolled(int offset, Object source) {
        if (source == scroller) {
            scrollOffset -= offset;
            if (scroller.idle) {
                scrollOffset = 0;
                changedIndex = -1;
                processQueue();
            }
            refreshLayout();
            return;
        }
        super.onScrolled(offset, source);
    }

    public boolean canScrollUp() {
        return false;
    }

    public void onItemSelected(ViewItem item) {
        if (item == loginForm) {
            MORANGE.instance.session.setConnectionType(loginForm);
            return;
        }
        super.onItemSelected(item);
    }

    public boolean handleItemAction(ViewItem item) {
        if (item == registerLink) {
            MORANGE.instance.openRegistration();
        } else if (item == loginLink) {
            MORANGE.showLoginForm(MORANGE.instance.username, MORANGE.instance.password);
        } else if (item == feelItLink) {
            MORANGE.instance.registerNewUser();
        } else if (item == exitLink) {
            showExitConfirm();
        } else {
            if (!(item instanceof ListItemView)) return super.handleItemAction(item);
            // The selection is reported back with type 3 and the item id only when the item has a
            // label, its URL was handled and its order is positive.
            if (!StringUtil.isEmpty(item.label) && super.handleUrl(item.subtitle, item.label) && ((ListItemView) item).order > 0) {
                Vector payload;
                (payload = new Vector()).addElement(new Integer(((ListItemView) item).offsetX));
                sendRequest((byte) 3, payload, null, 0, null);
            }
        }
        return true;
    }

    private void addItems(Vector payload) {
        synchronized (items) {
            waitForUnlock();
            // Items are queued from last to first, each at the current end of the list, then one
            // alert is raised for the whole batch using the stored settings.
            for (int i = payload.size() - 1; i >= 0; i--) {
                addItem((ViewItem) payload.elementAt(i), items.size());
            }
        }
        // The sound path is passed only while the audio alert is enabled, otherwise null.
        MORANGE.instance.alertNow(vibrationTime, bringToForeground, vibrationEnabled, backlightEnabled, audioAlertEnabled ? alertSoundPath : null);
    }

    private static ListItemView findItemById(Vector items, int id) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Object element;
                if ((element = items.elementAt(i)) instanceof ListItemView && ((ListItemView) element).offsetX == id) {
                    return (ListItemView) element;
                }
            }
            return null;
        }
    }

    /**
     * Deletes the item with this id from the list and from pinnedItems; if none matches, null is
     * passed on.
     */
    public void removeItem(int id) {
        ListItemView item = findItemById(items, id);
        removeItem((ViewItem) item);

        item = findItemById(pinnedItems, id);
        pinnedItems.removeElement(item);
    }

    private void removeItems(Vector payload) {
        synchronized (items) {
            waitForUnlock();
            setSuspended(false);
            for (int i = 0; i < payload.size(); i++) {
                removeItem((Integer) payload.elementAt(i));
            }
            setSuspended(true);
        }
    }

    /**
     * Replaces an item with the same id in place or adds it at the top, and keeps only the newest
     * copy in pinnedItems so onPageLoaded can restore it.
     */
    public void addOrUpdate(ListItemView item) {
        ListItemView existing;
        synchronized (items) {
            if ((existing = findItemById(items, item.offsetX)) == null) {
                addItem(item, 0);
            } else {
                super.replaceItem(existing, item);
            }
        }
        synchronized (pinnedItems) {
            if ((existing = findItemById(pinnedItems, item.offsetX)) != null) {
                pinnedItems.removeElement(existing);
            }
            pinnedItems.addElement(item);
        }
    }

    private void updateItems(Vector payload) {
        synchronized (items) {
            waitForUnlock();
            setSuspended(false);
            for (int i = 0; i < payload.size(); i++) {
                addOrUpdate((ListItemView) payload.elementAt(i));
            }
            setSuspended(true);
        }
    }

    public Message readValue(int channel, InputStream in) throws IOException {
        if (channel == 32) {
            return new HomeMessage().read(in);
        }
        return null;
    }

    public void storeValue(String key, Message message) {
        // Results that fail the check are ignored; 101 adds, 102 removes by id and 103 adds or
        // updates, and any exception is logged so it does not reach the caller.
        if (!CommonUtils.checkOperationResult(message, this)) {
            return;
        }

        if (message instanceof HomeMessage) {
            HomeMessage list;
            try {
                switch ((list = (HomeMessage) message).type) {
                    case 101:
                        addItems(list.extras);
                        break;
                    case 102:
                        removeItems(list.extras);
                        break;
                    case 103:
                        updateItems(list.extras);
                        break;
                }
            } catch (Exception exc) {
                MORANGE.instance.logger.log(new StringBuffer().append("ProcessNotifier: ").append(exc).toString());
            }
        }
    }

    public String getMenuLabel() {
        if (MORANGE.instance.session.state == 1) {
            return "Apps";
        }
        return " ";
    }

    /**
     * Always consumes the key; it opens the apps page only while sessionState is 1.
     */
    public boolean onMenuPressed() {
        if (MORANGE.instance.session.state == 1) {
            super.handleUrl(null, "moapp:mohomepage:ShowApps");
        }
        return true;
    }
}
