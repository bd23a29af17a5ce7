/*
 * Shows the chat buddies of one account, or of every account through a sentinel, and builds its
 * menu from that account's state and the selected buddy. Contact-list and message packets are
 * merged into the list by onContactsList and onMessageReceived, and text is routed to ChatSession
 * objects. Two vectors track sessions: unreadChats, with the most recent last, feeds the banner
 * methods and activateLast, while openWindows gives index-based cycling between chat screens.
 * Methods that change these vectors synchronize on the instance. Bulk list edits run between
 * setPresence(false) and setPresence(true).
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Singleton buddy list screen (the buddies of the chat accounts, and the open chats): the private
 * constructor publishes itself through instance, and destroy clears it so the next getInstance
 * builds a fresh one.
 */
public final class BuddyListScreen extends BaseScreen implements BannerSource, TextInputListener {
    public static BuddyListScreen instance;

    /**
     * Sentinel account compared by identity: setAccount gives it the "All Chats" heading and no
     * icon, and addCommands offers no login, logout or offline toggles for it.
     */
    public static final ChatAccount allChatsAccount = new ChatAccount(-1);
    /**
     * Sessions with unread text, guarded by this object's monitor; bringToFront moves a session to
     * the end, so lastElement is always the most recently touched one.
     */
    public Vector unreadChats = new Vector();
    /**
     * Open chat sessions in the order they were added; selectWindow indexes into it with
     * wraparound.
     */
    private Vector openWindows = new Vector();

    /**
     * Null until setAccount runs; getTitle, updateHeader and addCommands fall back to default
     * behaviour while it is null.
     */
    private ChatAccount currentAccount;

    private Command writeEmailCommand;
    private Command propertiesCommand;
    /**
     * Toggled by showNicknamesCommand and showIdsCommand; addCommands offers only the option that
     * flips the current value.
     */
    public boolean showNicknames = true;
    private Command showNicknamesCommand;
    private Command showIdsCommand;
    private Command loginCommand;
    private Command logoutCommand;
    private Command separatorCommand;
    private MenuCommand moreMenu;
    private Command showOfflineCommand;
    private Command hideOfflineCommand;

    private BuddyListScreen() {
        super(Localizer.translate("Chat"), -1);
        // getInstance discards the result of new, so this assignment is how it obtains the
        // instance.
        instance = this;

        filter = new ListFilter();
        loginCommand = new Command(Localizer.translate("Login"), Command.SCREEN, 0);
        // Priorities are offsets from baseMenu's: if it is 10, write email gets 1, properties 2,
        // separator 3, More 4 and logout 9, all sorting ahead of the base menu.
        writeEmailCommand = new Command(Localizer.translate("Write email"),
                Command.SCREEN,
                baseMenu.getPriority() - 9);
        propertiesCommand = new Command(Localizer.translate("Properties"),
                Command.SCREEN,
                baseMenu.getPriority() - 8);
        separatorCommand = new Command("-",
                Command.SCREEN,
                baseMenu.getPriority() - 7);
        moreMenu = new MenuCommand(0, Localizer.translate("More"), Command.SCREEN, separatorCommand.getPriority() + 1, null);
        logoutCommand = new Command(Localizer.translate("Logout"),
                Command.SCREEN,
                baseMenu.getPriority() - 1);
        // One Command object serves as both addFriendCommand and newCommand; addCommands moves it
        // from the top level into the More submenu.
        addFriendCommand = newCommand = new Command(Localizer.translate("Add friend"),
                Command.SCREEN,
                0);
        // Replaces the inherited command with one carrying the same label but priority 10.
        newContactCommand = new Command(newContactCommand.getLabel(),
                Command.SCREEN,
                10);
        showNicknamesCommand = new Command(Localizer.translate("Show nicknames"),
                Command.SCREEN,
                20);
        showIdsCommand = new Command(Localizer.translate("Show IDs"),
                Command.SCREEN,
                20);
        showOfflineCommand = new Command(Localizer.translate("Show offline contacts"),
                Command.SCREEN,
                30);
        hideOfflineCommand = new Command(Localizer.translate("Hide offline contacts"),
                Command.SCREEN,
                30);

        // Makes the screen a banner source; destroy removes it again.
        ScreenHolder.addBannerSource((BannerSource) this);
    }

    public final void destroy() {
        ScreenHolder.removeBannerSource(this);
        instance = null;
    }

    public static synchronized BuddyListScreen getInstance() {
        if (instance == null) {
            new BuddyListScreen();
        }
        return instance;
    }

    public final ListItem createItem(int index) {
        return null;
    }

    public final void updateHeader() {
        if (currentAccount != null) {
            setIcon(currentAccount.getStateIcon());
        }
    }

    /**
     * More is cleared and refilled on every call so its entries never pile up; add friend and new
     * contact are removed from the top-level vector first so they appear only inside it.
     */
    public final void addCommands(Vector commands) {
        commands.removeElement(addFriendCommand);
        commands.removeElement(newContactCommand);

        addMenuItem(commands, moreMenu);
        moreMenu.clearSubCommands();
        moreMenu.addSubCommand(addFriendCommand);
        moreMenu.addSubCommand(newContactCommand);

        // The offline toggles show only while the account's own contact is online: show offline
        // when showOffline is false, hide offline when it is true. State 1 or 2 offers logout; any
        // other state offers login.
        if ((currentAccount != null) && (currentAccount != allChatsAccount)) {
            if (!currentAccount.showOffline && currentAccount.selfContact.isOnline()) {
                moreMenu.addSubCommand(showOfflineCommand);
            } else if (currentAccount.selfContact.isOnline()) {
                moreMenu.addSubCommand(hideOfflineCommand);
            }

            if ((currentAccount.state == 2) || (currentAccount.state == 1)) {
                addMenuItem(commands, logoutCommand);
            } else {
                addMenuItem(commands, loginCommand);
            }
        }

        if (getSelectedEntry() != null) {
            // Assumes every selected entry on this screen is a ChatBuddy.
            ChatBuddy contact = (ChatBuddy) getSelectedEntry();
            EmailInterface email = null;
            // Write email needs an '@' after the first character of the ID and a registered
            // EmailInterface: "a@b" gives index 1 and qualifies, "@b" gives 0 and does not.
            if (contact.getField((byte) 0).indexOf('@') > 0 && (email = (EmailInterface) ServiceRegistry.get("EmailInterface")) != null) {
                addMenuItem(commands, writeEmailCommand);
            }

            addMenuItem(commands, propertiesCommand);
        }

        // The separator is added whatever is selected, and the nickname or ID toggle always ends
        // the More submenu.
        addMenuItem(commands, separatorCommand);
        if (showNicknames) {
            moreMenu.addSubCommand(showIdsCommand);
        } else {
            moreMenu.addSubCommand(showNicknamesCommand);
        }
    }

    /**
     * Logout and show offline are not acted on here: showMessageWith carries the command as
     * payload, and the kind-2 MenuCommand branch below acts when that payload comes back.
     */
    public final boolean handleCommand(Command command) {
        boolean handled = false;
        if (command == logoutCommand) {
            showMessageWith(Localizer.translate("Confirm to logout?"), 12, logoutCommand);
            handled = true;
        } else if ((command == addFriendCommand) || (command == newContactCommand)) {
            // When isLoggedIn() returns true the command is reported unhandled; otherwise it is
            // consumed with no action.
            if (isLoggedIn()) {
                return false;
            }
            handled = true;
        } else if (command == loginCommand) {
            if (isLoggedIn()) {
                // A new connection starts only while ChatAccountsScreen reports idle; otherwise a
                // notice is shown instead.
                if (ChatAccountsScreen.getInstance().isIdle()) {
                    ChatAccountsScreen.getInstance().connectAccount(currentAccount);
                } else {
                    super.showNotice(Localizer.translate("login to multiple chat accounts."));
                }
            }
            handled = true;
        } else if (command == showOfflineCommand) {
            if (isLoggedIn()) {
                showMessageWith(Localizer.translate("Confirm to get offline contacts?"), 12, showOfflineCommand);
                handled = true;
            }
        } else if (command == hideOfflineCommand) {
            // Offline contacts with no open chat are passed to removeBuddy, which drops them from
            // view; ones with a chat stay visible.
            currentAccount.showOffline = false;

            // Matches are copied out under the lock, and removeBuddy runs after it is released.
            Vector offlineContacts = new Vector();
            synchronized (contacts) {
                for (int i = 0; i < contacts.size(); i++) {
                    ChatBuddy buddy = (ChatBuddy) contacts.elementAt(i);
                    if (!buddy.isOnline() && (buddy.chat == null)) {
                        offlineContacts.addElement(buddy);
                    }
                }
            }
            for (int i = 0; i < offlineContacts.size(); i++) {
                ChatBuddy contact = (ChatBuddy) offlineContacts.elementAt(i);
                removeBuddy(contact, false);
            }

            handled = true;
        } else if (command == writeEmailCommand) {
            writeEmail((ChatBuddy) getSelectedEntry());
            handled = true;
        } else if (command == propertiesCommand) {
            showContactInfo((ChatBuddy) getSelectedEntry());
            handled = true;
        } else if (command == showNicknamesCommand) {
            // handled is still false here, so the caller receives false after the list is
            // refreshed.
            showNicknames = true;
            refreshItems();
            return handled;
        } else if (command == showIdsCommand) {
            showNicknames = false;
            refreshItems();
            return handled;
        } else if ((command instanceof MenuCommand) && ((MenuCommand) command).kind == 2) {
            Object source = ((MenuCommand) command).payload;
            if (source == logoutCommand) {
                // closeChat runs first so contacts can be cleared while the account is still
                // listed as connected, then the account is disconnected.
                closeChat();
                ChatAccountsScreen.getInstance().disconnectAccount(currentAccount);
            } else if (source == showOfflineCommand) {
                currentAccount.showOffline = true;

                // Request 3 is sent with the account as its only parameter.
                Vector address = new Vector();
                address.addElement(currentAccount);
                ChatAccountsScreen.getInstance().sendRequest((byte) 3, address, null, 0, null);
            } else {
                // A kind-2 MenuCommand with any other payload is left unhandled.
                return handled;
            }
            handled = true;
        } else {
            return handled;
        }
        return handled;
    }

    private static void writeEmail(ChatBuddy contact) {
        if (contact == null) {
            return;
        }

        EmailInterface email = null;
        if ((email = (EmailInterface) ServiceRegistry.get("EmailInterface")) == null) {
            return;
        }

        // Passes field 0 (shown as ID in properties) and field 3 (shown as Name) as the first two
        // compose arguments; the rest are null.
        email.compose(contact.getField((byte) 0), contact.getField((byte) 3), null, null, null, null);
    }

    private void showContactInfo(ChatBuddy contact) {
        if (contact == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        // For a buddy named Ann with ID ann@x, the alert reads "Name: Ann\nID: ann@x\n", with the
        // labels translated.
        buffer.append(Localizer.translate("Name")).append(": ").append(contact.getField((byte) 3)).append("\n");
        buffer.append(Localizer.translate("ID")).append(": ").append(contact.getField((byte) 0)).append("\n");

        showAlert(buffer.toString(), 1);
    }

    /**
     * Takes the buddy off the list (notifyEntry), disposes any open chat window, and with
     * deleteFriend sends request 13 (delete friend) for the buddy's ID.
     */
    public final void removeBuddy(ListItem entry, boolean deleteFriend) {
        // The entry is cast to both ViewItem and ChatBuddy, so callers must pass an item that is
        // both.
        super.notifyEntry((ViewItem) entry);
        ChatBuddy contact = (ChatBuddy) entry;
        ChatSession chatSession = contact.chat;
        if (chatSession != null) {
            disposeWindow(chatSession);
        }

        // Request 13 is sent only when an account is current and the ID is non-empty, with
        // parameters [account, ID].
        if (deleteFriend && (currentAccount != null) && !StringUtil.isEmpty(contact.getField((byte) 0))) {
            Vector vector = new Vector();
            vector.addElement(currentAccount);
            vector.addElement(contact.getField((byte) 0));
            ChatAccountsScreen.getInstance().sendRequest((byte) 13, vector, null, 0, null);
        }
    }

    public final void selectItem(ListItem entry) {
        if (!(entry instanceof ChatBuddy)) {
            return;
        }
        ChatBuddy contact = (ChatBuddy) entry;
        ChatSession session = contact.chat;
        // A buddy with no session gets a new one, which is announced and shown, then marked
        // connected to match the buddy's online state.
        if (session != null) {
            session.showChat();
        } else {
            session = new ChatSession(contact);
            session.notifyIfStarted();
            session.showChat();
            session.setConnected(contact.isOnline());
        }
    }

    public final void showNewContactForm() {
        (new TextInputDialog(Localizer.translate("New Contact"), "", 500, 524289)).show(this);
    }

    public final void selectWindow(int index, ChatScreen chatScreen, int direction) {
        // Acts only when the given chatScreen is the active screen. Indexes wrap: with 3 windows,
        // -1 becomes 2 and 3 becomes 0; no transfer happens when the target is already shown.
        if (app.activeScreen instanceof ChatScreen) {
            if (app.activeScreen == chatScreen) {
                if (index < 0) {
                    index = openWindows.size() - 1;
                }
                if (index >= openWindows.size()) {
                    index = 0;
                }
                ChatSession chatSession = (ChatSession) openWindows.elementAt(index);
                ChatScreen target = chatSession.screen;
                if (target != chatScreen) {
                    chatScreen.transferTo(target, direction);
                }
            }
        }
    }

    private void addFriend(ChatAccount account, String name) {
        if ((account == null) || StringUtil.isEmpty(name)) {
            return;
        }
        // Duplicates are found by looking up a buddy that holds only the account and ID.
        ChatBuddy contact = new ChatBuddy();
        contact.setAccount(account);
        contact.setField((byte) 0, name);
        // Duplicates are found through findEntry on a throwaway ChatBuddy holding only account and
        // ID.
        ListItem entry = findEntry(contact);
        if (entry != null) {
            super.showAlert(Localizer.translate("This friend is already in your list."), 1);
            return;
        }

        // The buddy is inserted locally and the list refreshed before request 12 is sent with
        // [account, name].
        super.insertEntry(contact);
        refreshContacts();

        Vector params = new Vector();
        params.addElement(account);
        params.addElement(name);
        ChatAccountsScreen.getInstance().sendRequest((byte) 12, params, null, 0, null);
    }

    public final void onValueChanged(String name, Object object) {
        // Empty input is ignored, and the second argument is never used.
        if (StringUtil.isEmpty(name)) {
            return;
        }
        addFriend(currentAccount, name);
    }

    public final void closeChat() {
        // When the account's own contact is offline, all of that account's buddies are removed
        // before the superclass closes the chat.
        if ((currentAccount != null) && (currentAccount.selfContact != null) && !currentAccount.selfContact.isOnline()) {
            removeAccountContacts(currentAccount);
        }

        super.closeChat();
    }

    public final String getTitle() {
        if (currentAccount == null) {
            return super.getTitle();
        }
        return currentAccount.getDisplayName();
    }

    private static void disposeWindow(ChatSession chatSession) {
        // The log is stored before the view refresh and the dispose.
        chatSession.storeLog();
        chatSession.refreshView();
        chatSession.dispose();
    }

    public final void removeAccountContacts(ChatAccount account) {
        setPresence(false);

        // i starts at -1 because it is incremented before the size check. Each element is read
        // under the items lock, while removeBuddy runs outside it. After a removal, --i keeps the
        // same slot for the next pass, which then holds the following element: with [A(account),
        // B], A is removed, i returns to 0 and reads B.
        for (int i = -1; true; ) {
            ChatBuddy contact;
            synchronized (items) {
                if (++i >= items.size()) break;
                contact = (ChatBuddy) items.elementAt(i);
            }
            if (contact.account == account) {
                removeBuddy(contact, false);
                --i;
            }
        }

        setPresence(true);
    }

    public final void disableAccountContacts(ChatAccount account) {
        setPresence(false);

        // Same locked, index-by-index scan as removeAccountContacts, but nothing is removed, so i
        // only moves forward; matching buddies get flag 1 set to 0 and their sessions marked
        // disconnected.
        for (int i = -1; true; ) {
            ChatBuddy contact;
            synchronized (items) {
                if (++i >= items.size()) break;
                contact = (ChatBuddy) items.elementAt(i);
            }
            if (contact.account == account) {
                contact.setFlag((byte) 1, (byte) 0);

                ChatSession chatSession = contact.chat;
                if (chatSession != null) {
                    chatSession.setConnected(false);
                }
            }
        }

        setPresence(true);
    }

    public final void switchAccount(ChatAccount account) {
        // Focus resets to the first item only when the account actually changes, so re-selecting
        // the same account keeps the position.
        if (account != currentAccount) {
            setFocusIndex(0);
        }
        setAccount(account);
        onShow();
    }

    private void setAccount(ChatAccount account) {
        this.currentAccount = account;
        Image image;
        if (account == allChatsAccount) {
            setHeading(Localizer.translate("All Chats"));
            image = null;
        } else {
            // The heading is the account's own ID; the filter is then set to the account and
            // reapplied so only matching entries show.
            setHeading(account.selfContact.getField((byte) 0));
            image = account.getStateIcon();
        }
        setIcon(image);
        filter.setValue(account);
        applyFilter();
    }

    public final void onMessageReceived(ChatPacket event) {
        // args holds [buddy record, contact used to look up the account, message text]; a message
        // whose account is not found is dropped.
        Vector contacts = event.args;

        ChatBuddy restored = (ChatBuddy) contacts.elementAt(0);
        ChatBuddy contact = (ChatBuddy) contacts.elementAt(1);
        String message = (String) contacts.elementAt(2);

        ChatAccount account = (ChatAccount) ChatAccountsScreen.getInstance().findItem(new ChatAccount(contact));
        if (account == null) {
            return;
        }

        restored.setAccount(account);

        // An existing entry for the buddy is reused; otherwise the received record is inserted,
        // and a session is created if none exists.
        ChatBuddy entry = (ChatBuddy) findEntry(restored);
        if (entry == null) {
            entry = restored;
            super.insertEntry(entry);
        }

        ChatSession session = entry.chat;
        if (session == null) {
            session = new ChatSession(entry);
        }
        session.addIncoming(message);
    }

    /**
     * Element 0 only identifies the account; elements from 1 on are buddy records merged into the
     * list.
     */
    public final void onContactsList(ChatPacket event) {
        Vector contacts = event.args;

        if (contacts.size() <= 0) {
            return;
        }

        ChatBuddy contact = (ChatBuddy) contacts.elementAt(0);

        ChatAccount account = (ChatAccount) ChatAccountsScreen.getInstance().findItem(new ChatAccount(contact));
        if (account == null) {
            return;
        }

        setPresence(false);
        for (int i = 1; i < contacts.size(); i++) {
            ChatBuddy restored = (ChatBuddy) contacts.elementAt(i);
            restored.setAccount(account);
            ChatBuddy entry = (ChatBuddy) findEntry(restored);
            if (entry == null) {
                // Unknown buddies are added only if the account shows offline contacts or the
                // buddy is online.
                if (account.showOffline || restored.isOnline()) {
                    super.insertEntry(restored);
                }

                continue;
            }

            ChatSession chatSession = entry.chat;
            // The online states are compared before copyFrom overwrites the entry, so setConnected
            // runs only when the state flips.
            if (chatSession != null && entry.isOnline() != restored.isOnline()) {
                chatSession.setConnected(restored.isOnline());
            }
            if (chatSession != null) {
                chatSession.updateContact();
            }

            // update new attributes.
            entry.copyFrom(restored);
            // The entry is notified and inserted again so the updated record takes its place in
            // the list; an offline buddy with no session is then dropped while offline contacts
            // are hidden.
            super.notifyEntry((ViewItem) entry);

            super.insertEntry(entry);
            if (!account.showOffline && !entry.isOnline() && (chatSession == null)) {
                removeBuddy(entry, false);
            }
        }
        setPresence(true);
    }

    /**
     * The banner icon is given only while isReady holds.
     */
    public final Image getImage() {
        if (isReady()) {
            return Resources.getImage(ChatIcons.chatIcon);
        }
        return null;
    }

    public final void reload() {
        ChatSession session;
        // The newest unread session is picked under the lock, and its chat is opened outside it
        // through selectItem on its peer.
        synchronized (this) {
            if (!hasUnread()) {
                return;
            }
            session = (ChatSession) (this.unreadChats.elementAt(this.unreadChats.size() - 1));
        }
        selectItem(session.peer);
    }

    public final String getName() {
        if (isReady()) {
            return Localizer.translate("You have a new chat message.");
        }
        return null;
    }

    public final boolean isReady() {
        // The banner is ready only when banner display is on, something is unread and the
        // application session is in state 1.
        if (ChatAccountsScreen.showInBanner &&
                hasUnread() &&
                (MORANGE.instance.session.state == 1)) {
            return true;
        }
        return false;
    }

    private synchronized boolean hasUnread() {
        if (!this.unreadChats.isEmpty()) {
            return true;
        }
        return false;
    }

    public final synchronized void bringToFront(ChatSession chat) {
        // Removing before adding moves an already-listed chat to the end without duplicating it.
        unreadChats.removeElement(chat);
        unreadChats.addElement(chat);
        app.repaint();

        ChatNotifier.getInstance().notifyChange(chat);
        refreshWindows();
    }

    public final synchronized boolean activateLast() {
        if (unreadChats.isEmpty()) {
            return false;
        }

        ((ChatSession) unreadChats.lastElement()).showChat();
        return true;
    }

    public final synchronized void removeUnread(ChatSession chat) {
        unreadChats.removeElement(chat);
        // Clears every notification, not only the one for this chat.
        ChatNotifier.getInstance().clearNotifications();
        refreshWindows();
    }

    public final synchronized void addPanel(ChatSession chat) {
        openWindows.addElement(chat);
        // Repaints only when a chat screen is showing, because those screens display the window
        // list.
        if (app.activeScreen instanceof ChatScreen) {
            app.repaint();
        }
        refreshWindows();
    }

    public final synchronized void removePanel(ChatSession chat) {
        openWindows.removeElement(chat);
        if (app.activeScreen instanceof ChatScreen) {
            app.repaint();
        }
        refreshWindows();
    }

    /**
     * Returns -1 for a session that is not open.
     */
    public final int indexOfPanel(ChatSession chat) {
        return openWindows.indexOf(chat);
    }

    public final int getPanelCount() {
        return openWindows.size();
    }

    public final ChatSession getPanel(int index) {
        return (ChatSession) openWindows.elementAt(index);
    }

    /** Delete: the friend leaves the list and the account's contact list (request 13). */
    public final void removeItem(ListItem item, boolean notify) {
        removeBuddy(item, notify);
    }

    public final void openEditor() {
        showNewContactForm();
    }

    public final String getTypeName() {
        return Localizer.translate("Friend");
    }
}
