package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * ItemListScreen as the chat lists (accounts, buddies, history) use it: records filtered by a
 * ListFilter (an account type or an account), rows that stay listed whatever the filter, an Add
 * command (newCommand) and a New contact command, and Back that keeps the records.
 */
public abstract class BaseScreen extends ItemListScreen {
    /** All records; the rows are shownItems. (Hides MessageListScreen.items, the rows, for subclasses.) */
    public final Vector items = contacts;
    public final Vector shownItems = super.items;
    public ListFilter filter;
    public Command addAccountCommand;
    public Command addFriendCommand;
    public Command newContactCommand = new Command(Localizer.translate("New contact"), Command.SCREEN, 3);
    /** The command the screen's own commands are placed under. */
    public Command baseMenu = backCommand;
    public final ScreenHolder app = navigator;
    public final ScreenHolder listView = navigator;
    /** Set once the screen is given up (dispose): late replies are not applied any more. */
    public boolean disposed;
    private final Vector fixedItems = new Vector();
    private final int order;

    public BaseScreen(String title, int order) {
        super(title, order);
        this.order = order;
        addAccountCommand = addFriendCommand = newCommand;
    }

    public final ListFilter getFilter() {
        return filter;
    }

    /** Whether the record has a row under the filter. */
    public final boolean accepts(ListItem item) {
        if (fixedItems.contains(item)) {
            return true;
        }
        if (item instanceof ChatPeer) {
            return ((ChatPeer) item).passesFilter(filter);
        }
        return !(item instanceof ChatAccount) || ((ChatAccount) item).passesFilter(filter);
    }

    /** Rows for the records that match the search and pass the filter. */
    public void refreshView() {
        super.refreshView();
        synchronized (shownItems) {
            for (int i = shownItems.size() - 1; i >= 0; i--) {
                Object row = shownItems.elementAt(i);
                if (row instanceof ListItem && !accepts((ListItem) row)) {
                    shownItems.removeElementAt(i);
                }
            }
        }
        markRedraw();
        requestRepaintIfAllowed();
    }

    public final void applyFilter() {
        refreshView();
    }

    public final void refreshContacts() {
        refreshView();
    }

    /** After the records' texts changed: sorts them again and rebuilds the rows. */
    public final void refreshItems() {
        rebuildList();
    }

    /** After a record's state changed in place: draws the rows again. */
    public final void refreshList() {
        markRedraw();
        requestRepaintIfAllowed();
    }

    public void refreshWindows() {
        refreshList();
    }

    public final boolean isConnected() {
        return MORANGE.instance.session.state == 1;
    }

    public final boolean isLoggedIn() {
        return isConnected();
    }

    /** Lists a record (stored when the list has a store) and shows its row if it passes the filter. */
    public final void insertItem(ListItem item) {
        item.parent = this;
        addContact(item);
        if (!accepts(item)) {
            refreshItem(item);
        }
    }

    public final void insertEntry(ListItem item) {
        insertItem(item);
    }

    /** Lists a record without storing it. */
    public final void addUnstored(ListItem item) {
        item.parent = this;
        synchronized (contacts) {
            CommonUtils.insertSorted(contacts, item, order);
        }
        notifyItem(item);
    }

    /** A record listed whatever the filter, and never stored (e.g. the "Add account" row). */
    public final void addFixedItem(ListItem item) {
        item.parent = this;
        if (!fixedItems.contains(item)) {
            fixedItems.addElement(item);
        }
        synchronized (contacts) {
            if (!contacts.contains(item)) {
                CommonUtils.insertSorted(contacts, item, order);
            }
        }
        notifyItem(item);
    }

    /** Takes the record out of the list and its store. */
    public final void detachItem(ListItem item) {
        addContactItem(item);
    }

    public final void removeView(ViewItem row) {
        super.removeItem(row);
    }

    /** Takes the record and its row out of the list. */
    public final void notifyEntry(ViewItem entry) {
        detachItem((ListItem) entry);
        removeView(entry);
    }

    public final void removeEntry(ListItem entry) {
        notifyEntry(entry);
    }

    public final ListItem findEntry(ListItem item) {
        return findItem(item);
    }

    public final ListItem getSelectedEntry() {
        return currentItem();
    }

    /** Starts a resync of the records: the whole list is shown again (the search text is dropped). */
    public final void resetState() {
        if (ScreenState.screen == this) {
            ScreenState.clear();
        }
    }

    public final void setPaintEnabled(boolean enabled) {
        setBusy(enabled);
    }

    public final void setPresence(boolean enabled) {
        setBusy(enabled);
    }

    public final void showProgress(String text, CommandHandler handler) {
        showHandled(text, handler);
    }

    public final void hideProgress() {
        resetMenu();
    }

    public final void appendCommand(Vector commands, Command command) {
        addCommandSorted(commands, command);
    }

    public final void addMenuItem(Vector commands, Command command) {
        addCommandSorted(commands, command);
    }

    public final void setHeading(String text) {
        setTitle(text);
    }

    public final void setIcon(Image image) {
        setTitleImage(image);
    }

    public final void showAlert(String text, int timeout) {
        showMessage(text, timeout);
    }

    /** The account in list whose key is key, or null. */
    public static ChatAccount findByKey(Vector list, String key) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                Object item = list.elementAt(i);
                if (item instanceof ChatAccount && StringUtil.isEqual(((ChatAccount) item).key, key)) {
                    return (ChatAccount) item;
                }
            }
        }
        return null;
    }

    /** Delete is offered for records that can be edited (not for a fixed row such as "Add account"). */
    public boolean supportsEdit() {
        ListItem item = currentItem();
        return !(item instanceof ChatAccount) || ((ChatAccount) item).isEditable();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == newContactCommand) {
            resetMenu();
            if (!handleCommand(c)) {
                openEditor();
            }
            return;
        }
        super.commandAction(c, d);
    }

    /** Back: leaves the screen, keeping its records (MessageListScreen.onHide would drop them). */
    public void onHide() {
        closeChat();
    }

    public void closeChat() {
        scrollY = 0;
        hideSuper();
    }

    /** Gives the screen up: its records and rows go, and late replies are ignored. */
    public final void dispose() {
        disposed = true;
        clearItems();
    }
}
