// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The home screen's items (channel 32): each user's items are kept in home/&lt;user&gt;.properties as
 * id=first line|second line|url|order; they are pushed after login (101), again after each home page
 * load (103, since the page replaces the list), and when they change (101 new, 103 updated, 102 removed).
 * A client's activation (type 3 + id) consumes the item: it is removed.
 */
public final class HomePart implements ChannelHandler {
    public static final int CHANNEL = 32;
    private final StubServer server;

    HomePart(StubServer server) {
        this.server = server;
    }

    private File file(String user) {
        return new File(new File(server.dataDir(), "home"), Users.normalize(user) + ".properties");
    }

    private synchronized Properties load(String user) throws IOException {
        Properties items = new Properties();
        File f = file(user);
        if (f.exists()) {
            try (FileInputStream in = new FileInputStream(f)) {
                items.load(in);
            }
        }
        return items;
    }

    private synchronized void save(String user, Properties items) throws IOException {
        file(user).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(user))) {
            items.store(out, "home items: id=first line|second line|url|order");
        }
    }

    /** Adds (101, alerting) or updates (103) an item and pushes it to the user's open sessions. */
    public void put(String user, int id, String line1, String line2, String url, int order) throws IOException {
        Properties items = load(user);
        boolean isNew = !items.containsKey(String.valueOf(id));
        items.setProperty(String.valueOf(id), line1 + "|" + line2 + "|" + url + "|" + order);
        save(user, items);
        Wire w = new Wire();
        w.i8(isNew ? 101 : 103);
        item(w, id, items.getProperty(String.valueOf(id)));
        server.push(user, CHANNEL, w.toByteArray());
    }

    /** Removes an item and tells the user's open sessions. */
    public void remove(String user, int id) throws IOException {
        Properties items = load(user);
        if (items.remove(String.valueOf(id)) == null) {
            return;
        }
        save(user, items);
        server.push(user, CHANNEL, new Wire().i8(102).i32(id).toByteArray());
    }

    /** One ListItemView entry list: 2 line count, 4 first line, 5 second line, 86 url, 23 id, 24 order. */
    private static void item(Wire w, int id, String value) {
        String[] f = value.split("\\|", -1);
        w.i8(6);
        w.i8(2).i16(1).i8(2);
        w.i8(4).str16(f[0]);
        w.i8(5).str16(f[1]);
        w.i8(86).str16(f[2]);
        w.i8(23).i16(4).i32(id);
        w.i8(24).i16(4).i32(Integer.parseInt(f[3].trim()));
    }


    private Map<Integer, String> sorted(String user) throws IOException {
        Map<Integer, String> sorted = new TreeMap<Integer, String>();
        for (Map.Entry<Object, Object> e : load(user).entrySet()) {
            sorted.put(Integer.valueOf((String) e.getKey()), (String) e.getValue());
        }
        return sorted;
    }

    /** All items again after a home page load (103), once the client has put the page's rows in place. */
    void afterHomePage(Session session) {
        Thread later = new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                return;
            }
            pushAll(session, 103);
        });
        later.setDaemon(true);
        later.start();
    }

    /** New items after login (101, with the client's alert), or all items again (103). */
    void pushAll(Session session, int type) {
        try {
            Map<Integer, String> sorted = sorted(session.user);
            if (sorted.isEmpty()) {
                return;
            }
            Wire w = new Wire();
            w.i8(type);
            for (Map.Entry<Integer, String> e : sorted.entrySet()) {
                item(w, e.getKey(), e.getValue());
            }
            session.push(CHANNEL, w.toByteArray());
        } catch (IOException e) {
            StubServer.log("home: " + e);
        }
    }

    public void sessionStarted(Session session) {
        pushAll(session, 101);
    }

    public void handle(Session session, Packet packet) throws IOException {
        DataInputStream in = packet.in();
        int type = in.read();
        if (type != 3) {
            StubServer.log("home: type " + type + " ignored");
            return;
        }
        while (in.available() >= 4) {
            int id = in.readInt();
            StubServer.log("home: " + session.user + " opened item " + id);
            remove(session.user, id);
        }
    }
}
