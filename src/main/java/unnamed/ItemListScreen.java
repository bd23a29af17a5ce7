package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * List screen of records kept in an RMS store (BaseScreen): loads them, keeps them sorted as the
 * rows of the list, saves, removes and finds them, and runs long tasks on a worker thread.
 */
public abstract class ItemListScreen extends MessageListScreen implements Runnable {
    /** The records in list order; the rows (MessageListScreen.items) are those that match the search. */
    public final Vector contacts = new Vector();
    public Command openCommand;
    public Command newCommand;
    public Command deleteCommand;
    /** The task the worker thread is running (see runLater), or null. */
    public Object pendingItem;
    public final Lock itemLock = new Lock();
    /** insertSorted direction: -1 ascending, 1 descending. */
    private final int order;
    private DataStore store;
    private final Vector tasks = new Vector();
    private boolean working;
    private int lockCount;

    public ItemListScreen(String title, int order) {
        super(title, null, false);
        this.order = order;
        this.openCommand = new Command(Localizer.translate("Open"), Command.ITEM, 1);
        this.newCommand = new Command(Localizer.translate("New"), Command.SCREEN, 3);
        this.deleteCommand = new Command(Localizer.translate("Delete"), Command.SCREEN, 4);
    }

    /** A record to be filled from the store record recordId. */
    public abstract ListItem createItem(int recordId);

    /** Removes item; notify says whether others (the server) are told too. */
    public abstract void removeItem(ListItem item, boolean notify);

    /** The user chose item (its row, or Open). */
    public abstract void selectItem(ListItem item);

    /** New: opens the editor for a new record. */
    public abstract void openEditor();

    /** The record's name in messages ("Delete Contact?"). */
    public abstract String getTypeName();

    /** Whether the list offers Delete on a row. */
    public boolean supportsEdit() {
        return true;
    }

    /** Commands of the subclass, after the list's own. */
    public void addCommands(Vector commands) {
    }

    public final void populateCommands(Vector commands) {
        addCommandSorted(commands, newCommand);
        if (currentItem() != null) {
            addCommandSorted(commands, openCommand);
            if (supportsEdit()) {
                addCommandSorted(commands, deleteCommand);
            }
        }
        addCommands(commands);
    }

    public void commandAction(Command c, Displayable d) {
        ListItem item = currentItem();
        if (c == openCommand || c == newCommand || c == deleteCommand) {
            resetMenu();
            if (handleCommand(c)) {
                return;
            }
            if (c == newCommand) {
                openEditor();
            } else if (item != null && c == openCommand) {
                selectItem(item);
            } else if (item != null) {
                showMessageWith(Localizer.translate("Delete") + " " + getTypeName() + "?", 12, item);
            }
            return;
        }
        // Yes on the delete question carries the record
        if (c instanceof MenuCommand && ((MenuCommand) c).kind == 2 && ((MenuCommand) c).payload instanceof ListItem
                && contacts.contains(((MenuCommand) c).payload)) {
            resetMenu();
            removeItem((ListItem) ((MenuCommand) c).payload, true);
            return;
        }
        super.commandAction(c, d);
    }

    public boolean handleItemAction(ViewItem item) {
        if (item instanceof ListItem && contacts.contains(item)) {
            selectItem((ListItem) item);
            return true;
        }
        return super.handleItemAction(item);
    }

    /** The record of the focused row, or null. */
    public final ListItem currentItem() {
        ViewItem item = getFocusedItem();
        return item instanceof ListItem && contacts.contains(item) ? (ListItem) item : null;
    }

    /** Leaves the screen; the rows stay, as the records do. */
    public void onHide() {
        hideSuper();
        scrollY = 0;
    }

    /** Drops the records (not their store) and the rows. */
    public void clearItems() {
        synchronized (contacts) {
            contacts.removeAllElements();
        }
        super.clearItems();
    }

    /** Reads every record of the source's store; the store stays open for the records' changes. */
    public final void loadFrom(RecordSource source) {
        clearItems();
        if (store != null) {
            store.close();
        }
        store = new DataStore(source.getStoreName());
        if (!store.open()) {
            store = null;
            return;
        }
        int[] ids = store.getIds();
        for (int i = 0; ids != null && i < ids.length; i++) {
            ListItem item = createItem(ids[i]);
            try {
                item.fromBytes(store.load(ids[i]));
                synchronized (contacts) {
                    CommonUtils.insertSorted(contacts, item, order);
                }
            } catch (Exception e) {
                MORANGE.instance.logger.log("LoadItem: " + e);
            }
        }
        refreshView();
    }

    private void save(ListItem item) {
        if (store == null) {
            return;
        }
        try {
            byte[] data = item.toBytes();
            if (item.recordId < 0) {
                item.recordId = store.addRecord(data);
            } else {
                store.setRecord(item.recordId, data);
            }
        } catch (Exception e) {
            MORANGE.instance.logger.log("SaveItem: " + e);
        }
    }

    /** Adds a new record: stored, and shown at its place. */
    public final void addContact(ListItem item) {
        save(item);
        synchronized (contacts) {
            CommonUtils.insertSorted(contacts, item, order);
        }
        notifyItem(item);
    }

    /** Stores the record's changed values; reposition moves it (and its row) to its new place. */
    public final void updateItem(ListItem item, boolean reposition) {
        save(item);
        if (reposition) {
            synchronized (contacts) {
                if (contacts.removeElement(item)) {
                    CommonUtils.insertSorted(contacts, item, order);
                }
            }
            refreshItem(item);
            notifyItem(item);
        } else {
            markRedraw();
            requestRepaintIfAllowed();
        }
    }

    /** Takes the record out of the list and deletes it from the store (its row stays until refreshItem). */
    public final void addContactItem(ListItem item) {
        synchronized (contacts) {
            contacts.removeElement(item);
        }
        if (store != null && item.recordId >= 0) {
            store.delete(item.recordId);
        }
        item.recordId = -1;
    }

    /** Removes the record's row. */
    public final void refreshItem(ListItem item) {
        if (lockCount == 0) {
            super.removeItem(item);
        }
    }

    /** Shows the record's row at its place, when the record is listed and matches the search. */
    public final void notifyItem(ListItem item) {
        if (lockCount > 0 || !contacts.contains(item) || !matchesSearch(item) || items.contains(item)) {
            return;
        }
        Object[] records = snapshot();
        int index = 0;
        for (int i = 0; i < records.length && records[i] != item; i++) {
            if (items.contains(records[i])) {
                index++;
            }
        }
        insertItem(item, index);
    }

    private Object[] snapshot() {
        synchronized (contacts) {
            Object[] records = new Object[contacts.size()];
            contacts.copyInto(records);
            return records;
        }
    }

    /** The listed record that stands for item, or null. */
    public final ListItem findItem(ListItem item) {
        synchronized (contacts) {
            for (int i = 0; i < contacts.size(); i++) {
                ListItem other = (ListItem) contacts.elementAt(i);
                if (other == item || item.matches(other)) {
                    return other;
                }
            }
        }
        return null;
    }

    /** Rebuilds the rows from the records. */
    public void refreshView() {
        Object[] records = snapshot();
        Vector rows = new Vector();
        for (int i = 0; i < records.length; i++) {
            if (matchesSearch((ListItem) records[i])) {
                rows.addElement(records[i]);
            }
        }
        synchronized (items) {
            waitForUnlock();
            items.removeAllElements();
            CommonUtils.copyVector(rows, items);
            if (focusIndex >= items.size()) {
                setFocusIndex(items.size() - 1);
            }
        }
        markRedraw();
        requestRepaintIfAllowed();
    }

    /** Sorts the records again (values changed in place) and rebuilds the rows. */
    public final void rebuildList() {
        synchronized (contacts) {
            Vector sorted = new Vector();
            for (int i = 0; i < contacts.size(); i++) {
                CommonUtils.insertSorted(sorted, (ListItem) contacts.elementAt(i), order);
            }
            contacts.removeAllElements();
            CommonUtils.copyVector(sorted, contacts);
        }
        refreshView();
    }

    /** Back to the whole list, and to the screen this one was opened from. */
    public void resetView() {
        refreshView();
        if (isCurrent()) {
            onHide();
        }
    }

    /** Shows this screen for caller, going back to it when done. */
    public final void showPicker(Screen caller) {
        enterFrom(caller);
    }

    /** enabled false holds the list's repaints until it is called with true. */
    public final void setBusy(boolean enabled) {
        setSuspended(enabled);
    }

    /** A progress dialog; its Cancel wakes threads waiting on target. */
    public final AlertDialog showProgress(String text, CommandHandler handler, Object target) {
        return showHandledWith(text, handler, target);
    }

    public final void setProgressText(String text) {
        setMessage(text);
        refresh();
    }

    /** Runs runImport(task) on the list's worker thread, after the tasks queued before it. */
    public final void runLater(Object task) {
        synchronized (tasks) {
            tasks.addElement(task);
            if (working) {
                return;
            }
            working = true;
        }
        new Thread(this).start();
    }

    public final void run() {
        while (true) {
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    working = false;
                    pendingItem = null;
                    return;
                }
                pendingItem = tasks.elementAt(0);
                tasks.removeElementAt(0);
            }
            try {
                runImport(pendingItem);
            } catch (Exception e) {
                MORANGE.instance.logger.log("ListTask: " + e);
            }
        }
    }

    /** A task of runLater; a Runnable runs. */
    public void runImport(Object task) {
        if (task instanceof Runnable) {
            ((Runnable) task).run();
        }
    }

    public boolean isSearchable() {
        return true;
    }

    public String getSearchText() {
        return ScreenState.screen == this ? ScreenState.query : null;
    }

    public void filter(String query) {
        ScreenState.screen = this;
        ScreenState.query = query;
        refreshView();
    }

    private boolean matchesSearch(ListItem item) {
        String query = getSearchText();
        return StringUtil.isEmpty(query) || item.getColumnText(0).toLowerCase().indexOf(query.toLowerCase()) >= 0;
    }

    /** Holds the rows while records change in bulk; they are rebuilt once the last holder lets go. */
    public final class Lock {
        public final void lockItems() {
            synchronized (contacts) {
                lockCount++;
            }
        }

        public final void unlockItems() {
            synchronized (contacts) {
                if (lockCount > 0) {
                    lockCount--;
                }
                if (lockCount > 0) {
                    return;
                }
            }
            refreshView();
        }
    }
}
