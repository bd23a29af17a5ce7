package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A list of stored entries (StoredItem rows), each one record of the store set by setStore. With a
 * positive order new entries go on top, otherwise at the end. Select opens an entry (playBookmark);
 * Delete removes it; the secondary action (New) opens an editor.
 */
public abstract class ListScreen extends MessageListScreen {
    public static final Command selectCommand = new Command(Localizer.translate("Open"), Command.ITEM, 1);
    public static final Command deleteCommand = new Command(Localizer.translate("Delete"), Command.ITEM, 20);
    private final int order;
    private StoreRef store;
    private RecordStore records;
    public Command secondaryAction = new Command(Localizer.translate("New"), Command.SCREEN, 21);

    public ListScreen(String title, int order) {
        super(title, null, false);
        this.order = order;
    }

    /** An empty entry for the record with that id, to be filled from its bytes. */
    public abstract Peer createItem(int recordId);

    /** Shows the entry as the one to act on. */
    public abstract void openItem(Peer item, boolean confirm);

    /** Opens what the entry stands for. */
    public abstract void playBookmark(Peer item);

    public void openNewEditor() {
    }

    /** Called when the screen closes. */
    public void onClose() {
    }

    /** Uses store: its entries are read at once. */
    public final void setStore(StoreRef store) {
        closeAll();
        this.store = store;
        clearItems();
        RecordStore rs = open();
        if (rs == null) {
            return;
        }
        try {
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            Vector loaded = new Vector();
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                Peer item = createItem(id);
                ((StoredRecord) item).setHeaderBytes(rs.getRecord(id));
                loaded.addElement(item);
            }
            e.destroy();
            // records come in id order: oldest first
            for (int i = 0; i < loaded.size(); i++) {
                insert((Peer) loaded.elementAt(i));
            }
        } catch (Exception ex) {
            log("LS.load " + store.getStoreName() + ": " + ex);
        }
    }

    private RecordStore open() {
        if (records == null && store != null) {
            try {
                records = RecordStore.openRecordStore(store.getStoreName(), true);
            } catch (Exception e) {
                log("LS.open " + store.getStoreName() + ": " + e);
            }
        }
        return records;
    }

    /** Closes the record store (it opens again when needed). */
    public void closeAll() {
        if (records != null) {
            try {
                records.closeRecordStore();
            } catch (Exception e) {
                // closed
            }
            records = null;
        }
    }

    private void insert(Peer item) {
        item.parent = this;
        if (order > 0) {
            insertItem(item, 0);
        } else {
            addItem(item);
        }
    }

    /** Stores a new entry and lists it; returns its record id (-1 when it could not be stored). */
    public int appendItem(Peer item) {
        int id = -1;
        RecordStore rs = open();
        try {
            byte[] data = ((StoredRecord) item).getHeaderBytes();
            if (rs != null) {
                id = rs.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            log("LS.add: " + e);
        }
        ((StoredRecord) item).setRecordId(id);
        insert(item);
        return id;
    }

    /** Lists an entry without storing it (it is already stored). */
    public final void addPeer(Peer item) {
        if (findItem(item) == null) {
            insert(item);
        }
    }

    /** Saves the entry's changed record; with moveToTop it goes where new entries go. */
    public final void refreshItem(Peer item, boolean moveToTop) {
        RecordStore rs = open();
        try {
            byte[] data = ((StoredRecord) item).getHeaderBytes();
            int id = ((StoredRecord) item).getId();
            if (rs != null && id > 0) {
                rs.setRecord(id, data, 0, data.length);
            }
        } catch (Exception e) {
            log("LS.set: " + e);
        }
        if (moveToTop) {
            removeItemObject(item);
            insert(item);
        }
        requestRepaintIfAllowed();
    }

    /** The listed entry that stands for the same thing as item, or null. */
    public final Peer findItem(Peer item) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                Object o = items.elementAt(i);
                if (o instanceof Selectable && item instanceof Selectable && ((Selectable) o).isSame((Selectable) item)) {
                    return (Peer) o;
                }
            }
        }
        return null;
    }

    public final Peer getSelectedItem() {
        ViewItem item = getFocusedItem();
        return item instanceof Peer ? (Peer) item : null;
    }

    public final void selectItem(Peer item) {
        focusItemObject(findItem(item));
    }

    public final void focusItemObject(Peer item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            focusItem(index);
        }
    }

    /** Focuses the entry that is the same as item. */
    public final void highlight(Selectable item) {
        if (item instanceof Peer) {
            selectItem((Peer) item);
        }
    }

    /** The entry was used again: it is stored with the current time and moves where new entries go. */
    public final void touchEntry(Peer item) {
        if (item instanceof WebBookmark) {
            ((WebBookmark) item).timestamp = System.currentTimeMillis();
        }
        refreshItem(item, true);
    }

    /** Deletes the entry at index from the list and the store. */
    public final void removeAt(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        Peer item = (Peer) items.elementAt(index);
        RecordStore rs = open();
        try {
            if (rs != null && ((StoredRecord) item).getId() > 0) {
                rs.deleteRecord(((StoredRecord) item).getId());
            }
        } catch (Exception e) {
            log("LS.delete: " + e);
        }
        removeItemObject(item);
        requestRepaintIfAllowed();
    }

    public final void repaint() {
        requestRepaintIfAllowed();
    }

    public boolean handleItemAction(ViewItem item) {
        if (item instanceof Peer) {
            playBookmark((Peer) item);
            return true;
        }
        return super.handleItemAction(item);
    }

    public void populateCommands(Vector commands) {
        super.populateCommands(commands);
        if (getSelectedItem() != null) {
            addCommandSorted(commands, selectCommand);
            addCommandSorted(commands, deleteCommand);
        }
        if (secondaryAction != null) {
            addCommandSorted(commands, secondaryAction);
        }
    }

    public void commandAction(Command c, javax.microedition.lcdui.Displayable d) {
        if (c == selectCommand && getSelectedItem() != null) {
            playBookmark(getSelectedItem());
        } else if (c == deleteCommand && getSelectedItem() != null) {
            removeAt(items.indexOf(getSelectedItem()));
        } else if (c == secondaryAction && c != null) {
            openNewEditor();
        } else {
            super.commandAction(c, d);
        }
    }

    /** Closing keeps the entries listed: other screens show them (the web start page's bookmarks). */
    public void onHide() {
        onClose();
        Vector keep = new Vector();
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                keep.addElement(items.elementAt(i));
            }
        }
        super.onHide();
        for (int i = 0; i < keep.size(); i++) {
            addItem((ViewItem) keep.elementAt(i));
        }
    }

    private static void log(String s) {
        Main.MORANGE.instance.logger.log(s);
    }
}
