/*
 * Lists the user's chat accounts and drives their connections over session channel 5. Requests are
 * encoded as ChatPacket and sent through sendRequest. Replies arrive through readValue and
 * storeValue, which update account state and pass message and contact packets to BuddyListScreen.
 * The instance is a lazy singleton: its constructor wires up the buddy list, history, notifier,
 * bridge, dispatcher handler and settings link, and detachInstance undoes these and clears the
 * singleton. pause disconnects online accounts and remembers them, and stop reloads the list and
 * reconnects them.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ChatAccountsScreen extends BaseScreen implements AppComponent, PayloadCodec {
    public static ChatAccountsScreen instance;
    private MORANGE midlet;
    private Command historyCommand;
    private Command separatorCommand;
    private MenuCommand moreMenu;
    private Command refreshCommand;

    /**
     * Shared entry that refreshView re-adds as a fixed item. selecting it opens the add-account
     * flow instead of connecting.
     */
    public static final AccountItem placeholderItem = new AccountItem();
    public static String alertSoundPath = "/chat/alert.amr";
    public static String showInBannerKey = "CHAT_SHOW_IN_BANNER";
    public static String enableVibrationKey = "CHAT_ENABLE_VIBRATION";
    public static String bringToForegroundKey = "CHAT_BRING_TO_FOREGROUND";
    public static String enableAudioAlertKey = "CHAT_ENABLE_AUDIO_ALERT";
    public static String enableBacklightKey = "CHAT_ENABLE_BACKLIGHT";
    public static String autoLoginKey = "CHAT_AUTO_LOGIN";
    public static String saveHistoryKey = "CHAT_SAVE_HISTORY";
    public static boolean showInBanner;
    public static boolean bringToForeground;
    public static boolean enableVibration;
    public static boolean enableAudioAlert;
    public static boolean enableBacklight;
    public static int alertDelay = 1500;
    /**
     * Each flag holds true only when the stored value is exactly "1". These two default to "0", so
     * they are off until saved otherwise.
     */
    public static boolean autoLogin = ConfigStore.loadWithDefault(autoLoginKey, "0").equals("1");
    public static boolean saveHistory = ConfigStore.loadWithDefault(saveHistoryKey, "0").equals("1");
    /**
     * Accounts that pause disconnected while online. stop reconnects them when autoLogin is off,
     * and disconnectAccount drops an account from here.
     */
    private Vector offlineAccounts = new Vector();

    static {
        // Banner, foreground, vibration and audio alerts default to on ("1"), while backlight
        // defaults to off.
        showInBanner = ConfigStore.loadWithDefault(showInBannerKey, "1").equals("1");
        bringToForeground = ConfigStore.loadWithDefault(bringToForegroundKey, "1").equals("1");
        enableVibration = ConfigStore.loadWithDefault(enableVibrationKey, "1").equals("1");
        enableAudioAlert = ConfigStore.loadWithDefault(enableAudioAlertKey, "1").equals("1");
        enableBacklight = ConfigStore.loadWithDefault(enableBacklightKey, "0").equals("1");
    }

    private ChatAccountsScreen() {
        super(Localizer.translate("Chat"), -1);
        // Set first, so any getInstance call made by the helpers constructed below returns this
        // object rather than building a second one.
        instance = this;
        midlet = MORANGE.instance;
        super.filter = new ListFilter();
        // Reads the priority of the inherited addAccountCommand before replacing it, so the
        // localized command keeps that slot. The same object is also stored as newCommand.
        addAccountCommand = newCommand = new Command(Localizer.translate("Add account"), 1, addAccountCommand.getPriority());
        historyCommand = new Command(Localizer.translate("History"), 1, backCommand.getPriority() - 7);
        separatorCommand = new Command("-", 1, backCommand.getPriority() - 6);
        moreMenu = new MenuCommand(0, Localizer.translate("More"), 1, separatorCommand.getPriority() + 1, null);
        refreshCommand = new Command(Localizer.translate("Refresh list"), 1, 10);
        deleteCommand = new Command(Localizer.translate("Delete"), 1, 20);
        BuddyListScreen.getInstance();
        ChatHistory.getInstance();
        ChatNotifier.start();
        // Registers this screen for channel 5, the channel sendRequest uses, so chat replies reach
        // readValue and storeValue.
        midlet.session.dispatcher.addHandler(5, this);
        ChatBridge.attach();
        SettingsScreen.getInstance().addLink(this, this.getTitle());
    }

    /**
     * Returns null when nothing is attached. Otherwise it tears down what the constructor set up
     * and hands back the old instance, so the next getInstance builds a fresh screen.
     */
    public static AppComponent detachInstance() {
        if (ChatAccountsScreen.instance == null) {
            return null;
        }
        BuddyListScreen.getInstance().destroy();
        ChatHistory.getInstance();
        ChatHistory.destroyInstance();
        ChatNotifier.stop();
        ChatBridge.detach();
        ChatAccountsScreen.instance.midlet.session.dispatcher.removeHandler(5, ChatAccountsScreen.instance);
        SettingsScreen.getInstance().removeLink((AppComponent)ChatAccountsScreen.instance);
        ChatAccountsScreen detached = ChatAccountsScreen.instance;
        ChatAccountsScreen.instance = null;
        return detached;
    }

    public static synchronized ChatAccountsScreen getInstance() {
        if (instance == null) {
            new ChatAccountsScreen();
        }
        return instance;
    }

    /**
     * Rebuilds an account from its stored record id when the base list loads from a RecordSource.
     */
    public final ListItem createItem(final int recordId) {
        return new ChatAccount(recordId);
    }

    /**
     * The More submenu is rebuilt on every call. With no current item, Delete is taken out of the
     * top-level commands and offered only inside More. Refresh is always added last.
     */
    public final void addCommands(final Vector vector) {
        this.appendCommand(vector, this.historyCommand);
        this.appendCommand(vector, this.separatorCommand);
        this.appendCommand(vector, this.moreMenu);
        this.moreMenu.clearSubCommands();
        if (this.currentItem() == null) {
            vector.removeElement(this.deleteCommand);
            this.moreMenu.addSubCommand(this.deleteCommand);
        }
        this.moreMenu.addSubCommand(this.refreshCommand);
    }

    /**
     * Add and Delete are consumed (true) while disconnected and left unhandled (false) while
     * connected. History always opens the history screen. Refresh reloads only when connected but
     * is always consumed. Any other command returns false.
     */
    public final boolean handleCommand(final Command command) {
        boolean handled = false;
        if (command == this.addAccountCommand || command == this.deleteCommand) {
            handled = !this.isConnected();
        }
        if (command == this.historyCommand) {
            ChatHistory.getInstance().onShow();
        }
        else {
            if (command != this.refreshCommand) {
                return handled;
            }
            if (this.isConnected()) {
                this.loadAccounts();
            }
        }
        return true;
    }

    public final void onShow() {
        super.onShow();
        // Runs only in session state 1. An empty list also leaves onlyPlaceholders true, so the
        // add-account link opens then too.
        if (MORANGE.instance.session.state == 1) {
            // open the add-account flow when only placeholder entries are listed
            boolean onlyPlaceholders = true;
            synchronized (super.shownItems) {
                for (int i = 0; i < super.shownItems.size(); ++i) {
                    if (!(super.shownItems.elementAt(i) instanceof AccountItem)) {
                        onlyPlaceholders = false;
                        break;
                    }
                }
            }
            if (onlyPlaceholders) {
                this.openAddAccount();
            }
        }
    }

    /**
     * Applies the type filter and retitles the screen as the type name joined with "Chat". A type
     * with no icon falls back to the default icon.
     */
    public final void filterByType(final Byte type) {
        this.getFilter().setValue(type);
        this.applyFilter();
        Image icon;
        if ((icon = ChatAccount.getTypeIcon(type)) == null) {
            icon = Resources.defaultIcon;
        }
        this.setTitleImage(StringUtil.join(ChatAccount.getTypeName(type), Localizer.translate("Chat")), icon);
    }

    public final void redraw() {
        super.onShow();
    }

    /**
     * Pass deleteAtServer true to also ask the server to delete the account (request 11); pass
     * false for a local-only removal.
     */
    public final void removeItem(final ListItem item, final boolean deleteAtServer) {
        if (item == null || !(item instanceof ChatAccount)) {
            return;
        }
        final ChatAccount account = (ChatAccount)item;
        this.detachItem(account);
        this.removeView((ViewItem)account);
        if (deleteAtServer) {
            final Vector<ChatAccount> vector = new Vector<ChatAccount>();
            vector.addElement((ChatAccount)item);
            this.sendRequest((byte)11, vector, null, 1, null);
        }
    }

    /**
     * Not being logged in counts as idle. Otherwise any account in state 1 (connect sent) or 2
     * (connected) makes the screen busy.
     */
    public final boolean isIdle() {
        if (!this.midlet.isLoggedIn()) {
            return true;
        }
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); ++i) {
                final ChatAccount account = (ChatAccount)this.items.elementAt(i);
                if (account.state == 2 || account.state == 1) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Ignored while disconnected. A state-0 account is connected only when no other account is
     * connecting or online, but the buddy list switches to the selected account either way.
     */
    public final void selectItem(final ListItem item) {
        if (!(item instanceof ChatAccount)) {
            return;
        }
        if (!this.isConnected()) {
            return;
        }
        if (item == ChatAccountsScreen.placeholderItem) {
            this.openAddAccount();
            return;
        }
        final ChatAccount account;
        if ((account = (ChatAccount)item).state == 0 && this.isIdle()) {
            this.connectAccount(account);
        }
        BuddyListScreen.getInstance().switchAccount(account);
    }

    public final void openAddAccount() {
        final Object value = super.filter.value;
        final StringBuffer sb = new StringBuffer("moapp:moim:AddAccount");
        String string = "";
        // Only a Byte filter value is appended. A filter of 3 gives "moapp:moim:AddAccount3", and
        // any other value leaves the bare link.
        if (value instanceof Byte) {
            string = ((Byte)value).toString();
        }
        this.handleLink(sb.append(string).toString());
    }

    /**
     * Every chat request goes through channel 5, the same id this screen registered for; context
     * is passed with the request.
     */
    public final void sendRequest(final byte type, final Vector values, final String requestId, final int flags, final Object context) {
        this.midlet.session.sendRequest(requestId, 5, flags, new ChatPacket().encode(type, values), context);
    }

    /**
     * Null and placeholder entries are ignored. Request 5 goes out without waiting for a reply,
     * the account is marked state 0 with status 3 at once, and its contacts leave the buddy list.
     */
    public final void disconnectAccount(final ChatAccount account) {
        if (account == null || account instanceof AccountItem) {
            return;
        }
        final Vector<ChatAccount> vector = new Vector<ChatAccount>();
        vector.addElement(account);
        this.sendRequest((byte)5, vector, null, 0, null);
        account.setState(0);
        account.status = 3;
        BuddyListScreen.getInstance().removeAccountContacts(account);
        this.offlineAccounts.removeElement(account);
    }

    /**
     * Skipped while disconnected or for the placeholder. State 1 marks the request as in flight
     * until the type-4 reply sets 2 or 3.
     */
    public final void connectAccount(final ChatAccount account) {
        if (!this.isConnected() || account instanceof AccountItem) {
            return;
        }
        final Vector<ChatAccount> vector = new Vector<ChatAccount>();
        vector.addElement(account);
        account.setState(1);
        account.status = 3;
        account.alerted = false;
        // A fresh request id is used and the account is passed as context. storeValue's
        // takeAttachment collects that context again by the same id.
        this.sendRequest((byte)4, vector, CommonUtils.nextUniqueId(), 0, account);
    }

    /**
     * Reloads both lists from the record stores named "ChatAccount" and "ChatRec" for the midlet's
     * current username, after clearing the unread chats and the old entries.
     */
    public final void setUser(final String username) {
        BuddyListScreen.getInstance().unreadChats.removeAllElements();
        this.clearItems();
        this.loadFrom(new RecordSource("ChatAccount", this.midlet.username));
        ChatHistory.getInstance().clearItems();
        ChatHistory.getInstance().loadFrom(new RecordSource("ChatRec", this.midlet.username));
    }

    /**
     * The placeholder is re-added after every base refresh so it stays listed, and the history
     * view is refreshed with it.
     */
    public final void refreshView() {
        super.refreshView();
        this.addFixedItem((ListItem)ChatAccountsScreen.placeholderItem);
        ChatHistory.getInstance().refreshView();
    }

    /**
     * Syncs the list with the server's reply: removes accounts that are absent from it, then
     * inserts any new ones. Placeholder entries are kept. Painting is turned off for the whole
     * update, and turned on again also when the reply cannot be applied.
     */
    private void processAccountsResponse(final ChatPacket packet) {
        // Replies that arrive after the screen is disposed are dropped.
        if (super.disposed) {
            return;
        }
        this.hideProgress();
        try {
            // Painting and list updates are held off so the removals and inserts show as one
            // change.
            this.setPaintEnabled(false);
            final Vector received = packet.args;
            super.listView.beginUpdate();
            synchronized (super.items) {
                this.resetState();
                // drop accounts the server no longer reports
                for (int i = 0; i < super.items.size(); ++i) {
                    final ChatAccount account = (ChatAccount)super.items.elementAt(i);
                    // Stepping i back after a removal keeps the next account from being skipped.
                    // With [A, B, C] where B is gone, i returns to 1 and C is checked.
                    if (!(account instanceof AccountItem) && findByKey(received, account.key) == null) {
                        this.removeItem((ListItem)account, false);
                        --i;
                    }
                }
            }
            for (int i = 0; i < received.size(); ++i) {
                final ChatAccount info = (ChatAccount)received.elementAt(i);
                // Each received entry is copied into a new ChatAccount and inserted only when
                // findItem finds no match, so accounts already listed keep their state.
                final ChatAccount account = new ChatAccount(info);
                if (this.findItem((ListItem)account) == null) {
                    this.insertItem(account);
                }
            }
        }
        catch (Exception ex) {
            this.midlet.logger.log("ChatAccounts.processResponse: " + ex);
        }
        finally {
            super.listView.endUpdate();
            this.setPaintEnabled(true);
        }
    }

    /**
     * Shows a progress indicator and asks for the list with request 6. The reply goes to
     * processAccountsResponse, which hides the indicator.
     */
    public final void loadAccounts() {
        this.showProgress(Localizer.translate("Loading chat accounts"), MORANGE.instance.session);
        this.sendRequest((byte)6, null, null, 0, null);
    }

    private void connectAccounts(final Vector vector) {
        synchronized (vector) {
            // When logged in, at most the first account in the vector is connected. Otherwise
            // every account in it is.
            final int min = this.midlet.isLoggedIn() ? Math.min(1, vector.size()) : vector.size();
            for (int i = 0; i < min; ++i) {
                this.connectAccount((ChatAccount)vector.elementAt(i));
            }
        }
    }

    /**
     * Reconnects either every listed account (autoLogin) or only those that pause took offline.
     */
    public final void stop() {
        this.loadAccounts();
        this.connectAccounts(autoLogin ? this.items : this.offlineAccounts);
    }

    public final void pause() {
        synchronized (this.items) {
            for (int i = 0; i < this.items.size(); ++i) {
                final ChatAccount account = (ChatAccount)this.items.elementAt(i);
                if (account.state == 2) {
                    this.disconnectAccount(account);
                    // The account is added after disconnectAccount, because that call removes it
                    // from offlineAccounts.
                    this.offlineAccounts.addElement(account);
                }
            }
        }
    }

    public final String getTitle() {
        return Localizer.translate("Chat");
    }

    public final void open() {
        new ChatSettingsScreen().onShow();
    }

    /**
     * Every incoming payload on the registered channel is decoded as a ChatPacket regardless of
     * the channel number.
     */
    public final Message readValue(final int channel, final InputStream inputStream) throws IOException {
        return new ChatPacket().decode(inputStream);
    }

    public final void storeValue(final String requestId, final Message message) {
        // Replies that fail the common result check stop here. The request's attachment is then
        // taken so it is released whatever the packet type.
        if (!CommonUtils.checkOperationResult(message, this)) {
            return;
        }
        try {
            final ChatPacket packet = (ChatPacket)message;
            this.midlet.session.takeAttachment(requestId);
            switch (packet.type) {
                // Types 2, 3 and 7 carry messages and type 1 carries the contact list. These go
                // straight to the buddy list.
                case 2:
                case 3:
                case 7: {
                    BuddyListScreen.getInstance().onMessageReceived(packet);
                    break;
                }
                case 1: {
                    BuddyListScreen.getInstance().onContactsList(packet);
                    break;
                }
                // An account drop: the first argument identifies the account. Unknown accounts and
                // accounts already at state 0 are left alone. Otherwise the account goes to state
                // 4, its contacts are disabled and the buddy list is redrawn.
                case 10: {
                    final Vector args = packet.args;
                    final ChatAccount account = (ChatAccount)args.elementAt(0);
                    ((Byte)args.elementAt(1)).byteValue();
                    final ChatAccount existing;
                    if ((existing = (ChatAccount)this.findItem((ListItem)account)) == null) {
                        return;
                    }
                    if (existing.state == 0) {
                        return;
                    }
                    existing.setState(4);
                    existing.status = 3;
                    BuddyListScreen.getInstance().disableAccountContacts(existing);
                    BuddyListScreen.getInstance().updateHeader();
                    BuddyListScreen.getInstance().refreshList();
                    break;
                }
                case 6: {
                    this.processAccountsResponse(packet);
                    break;
                }
                // A connect reply: the first argument identifies the account and the second is its
                // status. Status 0 gives state 2 and any other status gives state 3. The raw
                // status is also stored on the account.
                case 4: {
                    final Vector args = packet.args;
                    final ChatAccount account = (ChatAccount)this.findItem((ListItem)new ChatAccount((ChatAccount)args.elementAt(0)));
                    final Byte status = (Byte)args.elementAt(1);
                    if (account == null) {
                        return;
                    }
                    account.status = status.byteValue();
                    switch (status) {
                        case 0: {
                            account.setState(2);
                            break;
                        }
                        default: {
                            account.setState(3);
                            break;
                        }
                    }
                    BuddyListScreen.getInstance().updateHeader();
                    this.refreshList();
                    break;
                }
            }
        }
        catch (Exception ex) {
            MORANGE.instance.logger.log("processChat: " + ex);
        }
    }

    /** The accounts are loaded and reconnected once the session is up (stop), so nothing is due here. */
    public final void activate() {
    }

    public final void openEditor() {
        this.openAddAccount();
    }

    public final String getTypeName() {
        return Localizer.translate("Account");
    }
}
