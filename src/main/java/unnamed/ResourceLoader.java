package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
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

    /** The web caches: "0" pages, "1" images; each entry one record (UTF URL, then the bytes). */
    private static final String[] CACHE_STORES = { "WebCache0", "WebCache1" };
    private static final int[] CACHE_LIMITS = { 10, 60 };
    private static final RecordStore[] caches = new RecordStore[2];
    /** Per cache: URL -> Integer record id. */
    private static final Hashtable[] indexes = new Hashtable[2];
    /** Per cache: URLs, least recently used first. */
    private static final Vector[] used = { new Vector(), new Vector() };
    /** Per cache: URLs kept when the cache is trimmed (also kept in KeptCache). */
    private static final Hashtable[] kept = { new Hashtable(), new Hashtable() };

    private static int cacheIndex(String store) {
        return "1".equals(store) ? 1 : 0;
    }

    private static synchronized RecordStore openCache(int c) {
        if (caches[c] == null) {
            try {
                caches[c] = RecordStore.openRecordStore(CACHE_STORES[c], true);
                if (indexes[c] == null) {
                    indexes[c] = new Hashtable();
                    RecordEnumeration e = caches[c].enumerateRecords(null, null, false);
                    while (e.hasNextElement()) {
                        int id = e.nextRecordId();
                        String url = new DataInputStream(new ByteArrayInputStream(caches[c].getRecord(id))).readUTF();
                        indexes[c].put(url, new Integer(id));
                        used[c].addElement(url);
                    }
                    e.destroy();
                }
            } catch (Exception e) {
                MORANGE.logMessage("Cache " + CACHE_STORES[c] + ": " + e);
            }
        }
        if (indexes[c] == null) {
            indexes[c] = new Hashtable();
        }
        return caches[c];
    }

    private static synchronized byte[] read(int c, String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        RecordStore rs = openCache(c);
        Integer id = (Integer) indexes[c].get(url);
        if (rs == null || id == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id.intValue())));
            in.readUTF();
            byte[] data = new byte[in.available()];
            in.readFully(data);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a page document is cached for url. */
    public static synchronized boolean isCached(String url) {
        openCache(0);
        return !StringUtil.isEmpty(url) && indexes[0].containsKey(url);
    }

    /** The cached page document of url, or null. */
    public static byte[] loadCached(String url) {
        return read(0, url);
    }

    /** The cached image (with its 4-byte size word) of url, or null. */
    public static byte[] getData(String url) {
        return read(1, url);
    }

    /** Whether the image of name is cached. */
    public static synchronized boolean hasResource(String name) {
        openCache(1);
        return !StringUtil.isEmpty(name) && indexes[1].containsKey(name);
    }

    /** True for no URL, or one whose image is cached already (nothing to fetch). */
    public static boolean noImageToFetch(String url) {
        return StringUtil.isEmpty(url) || hasResource(url);
    }

    /** Marks the page of url as just used. */
    public static synchronized void touch(String url) {
        if (used[0].removeElement(url)) {
            used[0].addElement(url);
        }
    }

    /** The key a cached entry of url is known by. */
    public static String computeKey(String url) {
        return Integer.toString(StringUtil.nullToEmpty(url).hashCode(), 16);
    }

    public static void store(String store, String name, byte[] data) {
        saveEntry(store, name, data);
    }

    /** Caches data for url in store ("0" pages, "1" images); returns its key. */
    public static synchronized String saveEntry(String store, String url, byte[] data) {
        int c = cacheIndex(store);
        RecordStore rs = openCache(c);
        if (rs == null || StringUtil.isEmpty(url) || data == null) {
            return computeKey(url);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(url);
            out.write(data);
            out.close();
            byte[] record = bytes.toByteArray();
            Integer id = (Integer) indexes[c].get(url);
            if (id != null) {
                rs.setRecord(id.intValue(), record, 0, record.length);
            } else {
                indexes[c].put(url, new Integer(rs.addRecord(record, 0, record.length)));
            }
            used[c].removeElement(url);
            used[c].addElement(url);
        } catch (Exception e) {
            MORANGE.logMessage("Cache save: " + e);
        }
        return computeKey(url);
    }

    /** Keeps the entry of url in store when the cache is trimmed. */
    public static synchronized void updateEntry(String store, String url, String key) {
        kept[cacheIndex(store)].put(url, key);
    }

    /** Drops the cached page of url. */
    public static synchronized void remove(String url) {
        RecordStore rs = openCache(0);
        Integer id = (Integer) indexes[0].remove(url);
        used[0].removeElement(url);
        kept[0].remove(url);
        try {
            if (rs != null && id != null) {
                rs.deleteRecord(id.intValue());
            }
        } catch (Exception e) {
            MORANGE.logMessage("Cache remove: " + e);
        }
    }

    /** Trims store to its size (least recently used first, kept entries stay) and closes it. */
    public static synchronized void flush(String store) {
        int c = cacheIndex(store);
        RecordStore rs = openCache(c);
        for (int i = 0; rs != null && used[c].size() - i > CACHE_LIMITS[c] && i < used[c].size();) {
            String url = (String) used[c].elementAt(i);
            if (kept[c].containsKey(url)) {
                i++;
                continue;
            }
            used[c].removeElementAt(i);
            Integer id = (Integer) indexes[c].remove(url);
            try {
                rs.deleteRecord(id.intValue());
            } catch (Exception e) {
                // gone already
            }
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                // closed
            }
            caches[c] = null;
        }
    }
}
