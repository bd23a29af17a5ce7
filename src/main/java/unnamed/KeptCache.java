package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The user's kept cache entries (pages and images a page asked to keep, header flag 2): kept as
 * they are cached and saved per user, so that after the next login they are fetched again.
 */
public final class KeptCache {
    private static KeptCache instance;
    /** The KeptCacheEntry objects, oldest first; lock it to read. */
    public final Vector entries = new Vector();
    private String storeName;

    public static synchronized KeptCache getInstance() {
        if (instance == null) {
            instance = new KeptCache();
        }
        return instance;
    }

    /** Uses the entries of user. */
    public final void open(String user) {
        storeName = new StoreRef("WebKept", user).getStoreName();
        refresh();
    }

    /** Reads the entries again from the store. */
    public final void refresh() {
        synchronized (entries) {
            entries.removeAllElements();
            byte[] data = storeName == null ? null : RecordStorage.load(storeName);
            if (data == null) {
                return;
            }
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    entries.addElement(new KeptCacheEntry(in.readUTF(), in.readUTF(), in.readUTF()));
                }
            } catch (Exception e) {
                Main.MORANGE.instance.logger.log("EB: " + e);
            }
        }
    }

    /** Keeps entry (replacing an entry of the same cache and URL) and saves the entries. */
    public final void keep(KeptCacheEntry entry) {
        synchronized (entries) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                KeptCacheEntry e = (KeptCacheEntry) entries.elementAt(i);
                if (e.store.equals(entry.store) && e.key.equals(entry.key)) {
                    entries.removeElementAt(i);
                }
            }
            entries.addElement(entry);
            if (storeName == null) {
                return;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(entries.size());
                for (int i = 0; i < entries.size(); i++) {
                    KeptCacheEntry e = (KeptCacheEntry) entries.elementAt(i);
                    out.writeUTF(e.store);
                    out.writeUTF(e.key);
                    out.writeUTF(StringUtil.nullToEmpty(e.value));
                }
                out.close();
                RecordStorage.save(storeName, bytes.toByteArray());
            } catch (Exception e) {
                Main.MORANGE.instance.logger.log("EB: " + e);
            }
        }
    }
}
