package unnamed;

import javax.microedition.rms.RecordStore;

/** One value per record store: save replaces the store's single record, load reads it (null if none). */
public final class RecordStorage {
    private RecordStorage() {
    }

    public static byte[] load(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getNumRecords() > 0 ? store.getRecord(store.getNextRecordID() - 1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    public static boolean save(String name, byte[] data) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // not there yet
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            store.addRecord(data, 0, data == null ? 0 : data.length);
            return true;
        } catch (Exception e) {
            log("RS.save " + name + ": " + e);
            return false;
        } finally {
            close(store);
        }
    }

    /** Drops the store and its value. */
    public static void delete(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // not there
        }
    }

    private static void log(String s) {
        Main.MORANGE.instance.logger.log(s);
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                // closed
            }
        }
    }
}
