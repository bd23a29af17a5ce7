package unnamed;

import Main.MORANGE;

import javax.microedition.rms.RecordStore;

/**
 * The MIDlet's record stores: lists them in the debug log at start and closes them at exit.
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    /**
     * With listOnly each store is only logged with its size; otherwise every open reference to it
     * is closed.
     */
    public static void closeRecordStores(String[] names, boolean listOnly) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore store = RecordStore.openRecordStore(names[i], false);
                if (listOnly) {
                    MORANGE.logMessage("Store " + names[i] + ": " + store.getNumRecords() + " records, " + store.getSize() + " bytes");
                    store.closeRecordStore();
                    continue;
                }
                while (true) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                // closed to the last reference, or not readable
            }
        }
    }
}
