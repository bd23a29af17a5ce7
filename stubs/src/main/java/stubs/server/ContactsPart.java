// Stand-in for the product's server, which can't be had: its address-book store (contacts sync on channels 9 and 17).
package stubs.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each user's address book, kept in the user's record (keys contact.&lt;id&gt;, contact.next, contact.deleted).
 * After login it pushes on channel 9 the deleted ids (SyncMessage type 2) and the contacts (type 1). Uploads
 * come on channel 17: flag byte, int32 seconds, byte 0, SyncMessage (type 1 add/update, 2 delete); a new
 * contact gets its id (field 0) and every change is pushed back on channel 9 to all the user's sessions.
 * SyncMessage: byte type, int16 count, records; a record: byte n, n x (byte field, int16-prefixed UTF-8).
 * Fields: 0 id, 1 email, 2 name, 3 mobile, 4 home, 5 office.
 */
public final class ContactsPart implements ChannelHandler {
    public static final int CHANNEL = 17;
    public static final int SYNC_CHANNEL = 9;
    private static final int FIELDS = 6;
    private final StubServer server;

    public ContactsPart(StubServer server) {
        this.server = server;
    }

    /** The user's contacts, each as its six fields. */
    public static List<String[]> list(Users users, String user) {
        User u = users.get(user);
        List<String[]> list = new ArrayList<String[]>();
        for (String key : u.props.stringPropertyNames()) {
            if (key.startsWith("contact.") && key.substring(8).matches("[0-9]+")) {
                String[] f = (key.substring(8) + "\u001f" + u.get(key)).split("\u001f", -1);
                list.add(f);
            }
        }
        list.sort((a, b) -> Integer.parseInt(a[0]) - Integer.parseInt(b[0]));
        return list;
    }

    /** Stores a contact (fields 1..5; field 0 empty: a new one); returns it with its id. */
    public static synchronized String[] put(Users users, String user, String[] fields) throws IOException {
        User u = users.get(user);
        String[] f = new String[FIELDS];
        for (int i = 0; i < FIELDS; i++) {
            f[i] = i < fields.length && fields[i] != null ? fields[i] : "";
        }
        if (f[0].isEmpty() || u.get("contact." + f[0]) == null) {
            int next = Integer.parseInt(u.get("contact.next") == null ? "1" : u.get("contact.next"));
            f[0] = String.valueOf(next);
            u.set("contact.next", String.valueOf(next + 1));
        }
        u.set("contact." + f[0], String.join("\u001f", f[1], f[2], f[3], f[4], f[5]));
        users.save(u);
        return f;
    }

    static synchronized boolean delete(Users users, String user, String id) throws IOException {
        User u = users.get(user);
        if (id.isEmpty() || u.get("contact." + id) == null) {
            return false;
        }
        u.set("contact." + id, null);
        String deleted = u.get("contact.deleted");
        u.set("contact.deleted", deleted == null ? id : deleted + "," + id);
        users.save(u);
        return true;
    }

    public void sessionStarted(Session session) {
        String deleted = server.users().get(session.user).get("contact.deleted");
        if (deleted != null) {
            List<String[]> gone = new ArrayList<String[]>();
            for (String id : deleted.split(",")) {
                gone.add(new String[] {id});
            }
            session.push(SYNC_CHANNEL, sync(2, gone));
        }
        session.push(SYNC_CHANNEL, sync(1, list(server.users(), session.user)));
    }

    public void handle(Session session, Packet packet) throws IOException {
        DataInputStream in = packet.in();
        in.readByte();
        in.readInt();
        in.readByte();
        int type = in.readByte();
        int count = in.readUnsignedShort();
        List<String[]> changed = new ArrayList<String[]>();
        for (int i = 0; i < count; i++) {
            String[] f = new String[FIELDS];
            java.util.Arrays.fill(f, "");
            int n = in.readUnsignedByte();
            for (int k = 0; k < n; k++) {
                int field = in.readUnsignedByte();
                String value = Wire.str(Wire.read16(in));
                if (field < FIELDS) {
                    f[field] = value == null ? "" : value;
                }
            }
            if (type == 2) {
                if (delete(server.users(), session.user, f[0])) {
                    changed.add(f);
                }
            } else {
                changed.add(put(server.users(), session.user, f));
            }
        }
        StubServer.log(session.user + ": contacts " + (type == 2 ? "deleted " : "stored ") + changed.size());
        if (!changed.isEmpty()) {
            server.push(session.user, SYNC_CHANNEL, sync(type == 2 ? 2 : 1, changed));
        }
    }

    static byte[] sync(int type, List<String[]> records) {
        Wire w = new Wire().i8(type).i16(records.size());
        for (String[] f : records) {
            w.i8(f.length);
            for (int i = 0; i < f.length; i++) {
                w.i8(i).str16(f[i]);
            }
        }
        return w.toByteArray();
    }
}
