package unnamed;

import Main.MORANGE;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** One RMS record store by name; open/close nest, each call that needs the store opens it itself. */
public class DataStore {
    public String name;
    public RecordStore store;
    private int openCount;

    public DataStore(String name) {
        this.name = name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final synchronized boolean open() {
        try {
            if (this.store == null) {
                this.store = RecordStore.openRecordStore(this.name, true);
            }
            this.openCount++;
            return true;
        } catch (Exception e) {
            MORANGE.logMessage("OpenStore: " + this.name + " " + e);
            return false;
        }
    }

    public final synchronized void close() {
        if (this.openCount > 0 && --this.openCount == 0) {
            try {
                this.store.closeRecordStore();
            } catch (Exception e) {
            }
            this.store = null;
        }
    }

    /** Every record in store order, or null when the store cannot be read. */
    public final synchronized RecordEnumeration enumerate() {
        try {
            return this.store.enumerateRecords(null, null, false);
        } catch (Exception e) {
            return null;
        }
    }

    public final synchronized byte[] getRecord(int id) throws Exception {
        return this.store.getRecord(id);
    }

    public final synchronized void setRecord(int id, byte[] data) throws Exception {
        this.store.setRecord(id, data, 0, data.length);
    }

    public final synchronized int addRecord(byte[] data) throws Exception {
        return this.store.addRecord(data, 0, data.length);
    }

    /** Adds one record in its own open/close; returns its id. */
    public final int save(byte[] data) throws Exception {
        if (!open()) {
            throw new Exception("Cannot open " + this.name);
        }
        try {
            return addRecord(data);
        } finally {
            close();
        }
    }

    public final synchronized int[] getIds() {
        RecordEnumeration enumeration = enumerate();
        if (enumeration == null) {
            return null;
        }
        try {
            int[] ids = new int[enumeration.numRecords()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = enumeration.nextRecordId();
            }
            return ids;
        } catch (Exception e) {
            return null;
        } finally {
            enumeration.destroy();
        }
    }

    public final byte[] load(int id) {
        try {
            return getRecord(id);
        } catch (Exception e) {
            return null;
        }
    }

    public final synchronized void delete(int id) {
        try {
            this.store.deleteRecord(id);
        } catch (Exception e) {
        }
    }
}
