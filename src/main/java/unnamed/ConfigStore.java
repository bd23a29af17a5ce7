/*
 * Stores settings as "key=value" records in a single record store, opening and closing the store
 * around every call. Both save and loadWithDefault are synchronized on the class. A record belongs
 * to a key when its bytes start with the key followed by '=', so key "a" never matches a record
 * "ab=1".
 */
package unnamed;

import Main.MORANGE;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

public final class ConfigStore {
    private static DataStore store = new DataStore("mOrangeConfigStore");

    private ConfigStore() {
    }

    public static synchronized void open() {
        store.open();
    }

    public static synchronized void close() {
        store.close();
    }

    /**
     * Every record with the key's prefix is overwritten, and one new record is added only if none
     * matched. Any exception is logged and makes the result false, and the store is closed on both
     * paths.
     */
    public static synchronized boolean save(String key, String value) {
        boolean success = true;
        store.open();
        try {
            String prefix = key + "=";
            byte[] prefixBytes = StringUtil.toBytes(prefix);
            byte[] recordBytes = StringUtil.toBytes(prefix + value);

            RecordEnumeration enumeration;
            if ((enumeration = store.enumerate()) == null) {
                throw new RecordStoreException();
            }
            int found = 0;
            while (enumeration.hasNextElement()) {
                int recordId = enumeration.nextRecordId();
                byte[] bytes = store.getRecord(recordId);
                if (StringUtil.matchesAt(bytes, prefixBytes, 0)) {
                    store.setRecord(recordId, recordBytes);
                    found = 1;
                }
            }
            enumeration.destroy();
            if (found == 0) {
                store.addRecord(recordBytes);
            }
        } catch (Exception e) {
            MORANGE.instance.logger.log("SaveCfg: " + e);
            success = false;
        }
        store.close();
        return success;
    }

    /**
     * A missing key or a read failure yields the empty string.
     */
    public static String load(String key) {
        return loadWithDefault(key, "");
    }

    /**
     * Returns the text after the prefix of the first matching record: for key "lang" and record
     * "lang=en" the result is "en". When nothing matches or an error occurs, defaultValue is
     * returned.
     */
    public static synchronized String loadWithDefault(String key, String defaultValue) {
        String result = defaultValue;
        store.open();
        try {
            String prefix = key + "=";
            byte[] prefixBytes = StringUtil.toBytes(prefix);

            RecordEnumeration enumeration;
            if ((enumeration = store.enumerate()) == null) {
                throw new RecordStoreException();
            }
            while (enumeration.hasNextElement()) {
                byte[] record = enumeration.nextRecord();
                if (StringUtil.matchesAt(record, prefixBytes, 0)) {
                    String entry = StringUtil.fromBytes(record);
                    result = entry.substring(prefix.length());
                    break;
                }
            }
            enumeration.destroy();
        } catch (Exception e) {
            MORANGE.instance.logger.log("LoadCfg: " + e);
        }
        store.close();

        return result;
    }
}
