// Stand-in for the product's server, which can't be had; it cannot reach MSN, Yahoo, ICQ, AIM or Google: it relays chat only between the accounts its own users added.
package stubs.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat part. Channel 5 (PROTOCOL.md "Chat"): each user's chat accounts (network type, id, password, kept in
 * the user's record, added through the AddAccount page), sign in and out, buddy lists, and messages relayed to
 * the client that has the addressed account signed in; presence goes to the signed-in accounts that list the id.
 * An account signed in a second time loses its first connection (type 10). Channel 21: chat rooms (join,
 * members, post, leave, with the entered/left pushes). Channel 18: a chat picture is kept and answered with its
 * URL on the stand-in's HTTP port.
 * <p>Wire values: account = byte type, byte-str id, byte-str password; contact = byte account type, byte-str
 * account id, byte-str id, byte-str nickname, byte online, byte-str status text; room member = byte-str id,
 * byte-str nickname, byte flag.
 */
public final class ChatPart implements ChannelHandler {
    public static final int CHANNEL = 5;
    public static final int PICTURE_CHANNEL = 18;
    public static final int ROOM_CHANNEL = 21;
    static final String[] NETWORKS = {"", "MSN", "Yahoo", "ICQ", "AIM", "Google"};

    private final StubServer server;
    /** Signed-in accounts by key (type:id). */
    private final Map<String, SignedIn> signedIn = new ConcurrentHashMap<String, SignedIn>();
    private final Map<Integer, Room> rooms = new ConcurrentHashMap<Integer, Room>();
    private final AtomicInteger pictures = new AtomicInteger();
    /** The chat texts received, for tests: "from -> to: text" (an account's, delivered or not; "user -> room name: text"). */
    public final List<String> messages = new CopyOnWriteArrayList<String>();
    /** The URLs of the chat pictures received. */
    public final List<String> pictureUrls = new CopyOnWriteArrayList<String>();

    private static final class SignedIn {
        final Session session;
        final Account account;

        SignedIn(Session session, Account account) {
            this.session = session;
            this.account = account;
        }
    }

    /** One chat account (type, id, password). */
    public static final class Account {
        public final int type;
        public final String id;
        public final String password;

        public Account(int type, String id, String password) {
            this.type = type;
            this.id = id;
            this.password = password == null ? "" : password;
        }

        String key() {
            return key(type, id);
        }

        static String key(int type, String id) {
            return type + ":" + id.toLowerCase();
        }
    }

    private static final class Room {
        final int id;
        final String name;
        final Map<Session, String> members = new LinkedHashMap<Session, String>();

        Room(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public ChatPart(StubServer server) {
        this.server = server;
        server.register(CHANNEL, this);
        server.register(PICTURE_CHANNEL, this);
        server.register(ROOM_CHANNEL, this);
        rooms.put(1, new Room(1, "Lobby"));
        rooms.put(2, new Room(2, "Music"));
        WebPart.addPseudoUrl("moapp:moim:ShowAccounts", (s, url, form) -> accountsPage());
        WebPart.addPseudoUrl("moapp:moim:AddAccount", this::addAccountPage);
        WebPart.addPseudoUrl("moapp:mochatroom:ShowRooms", (s, url, form) -> roomsPage());
    }

    // ---- the user's accounts and buddy lists, kept in the user's record

    /** The chat accounts the user added. */
    public List<Account> accounts(String user) {
        List<Account> list = new ArrayList<Account>();
        User u = server.users().get(user);
        String all = u == null ? null : u.get("chat.accounts");
        if (all != null && !all.isEmpty()) {
            for (String line : all.split("\n")) {
                String[] f = line.split("\t", -1);
                list.add(new Account(Integer.parseInt(f[0]), f[1], f[2]));
            }
        }
        return list;
    }

    private synchronized void saveAccounts(String user, List<Account> list) throws IOException {
        User u = server.users().get(user);
        StringBuilder all = new StringBuilder();
        for (Account a : list) {
            all.append(all.length() > 0 ? "\n" : "").append(a.type).append('\t').append(a.id).append('\t').append(a.password);
        }
        u.set("chat.accounts", all.length() == 0 ? null : all.toString());
        server.users().save(u);
    }

    /** Adds an account to the user's list (replacing one with the same type and id). */
    public synchronized void addAccount(String user, Account account) throws IOException {
        List<Account> list = accounts(user);
        list.removeIf(a -> a.key().equals(account.key()));
        list.add(account);
        saveAccounts(user, list);
    }

    private Account find(String user, int type, String id) {
        for (Account a : accounts(user)) {
            if (a.key().equals(Account.key(type, id))) {
                return a;
            }
        }
        return null;
    }

    /** The ids on the buddy list of the user's account. */
    public List<String> buddies(String user, Account account) {
        User u = server.users().get(user);
        String all = u == null ? null : u.get("chat.buddies." + account.key());
        List<String> list = new ArrayList<String>();
        if (all != null && !all.isEmpty()) {
            for (String id : all.split("\n")) {
                list.add(id);
            }
        }
        return list;
    }

    private synchronized void saveBuddies(String user, Account account, List<String> list) throws IOException {
        User u = server.users().get(user);
        u.set("chat.buddies." + account.key(), list.isEmpty() ? null : String.join("\n", list));
        server.users().save(u);
    }

    /** Puts id on the buddy list of the user's account. */
    public void addBuddy(String user, Account account, String id) throws IOException {
        List<String> list = buddies(user, account);
        list.add(id);
        saveBuddies(user, account, list);
    }

    public boolean isSignedIn(int type, String id) {
        return signedIn.containsKey(Account.key(type, id));
    }

    // ---- channel 5

    public void handle(Session session, Packet p) throws IOException {
        if (p.channel == PICTURE_CHANNEL) {
            picture(session, p);
            return;
        }
        if (p.channel == ROOM_CHANNEL) {
            room(session, p);
            return;
        }
        DataInputStream in = p.in();
        int type = in.readUnsignedByte();
        switch (type) {
            case 6:
                session.reply(p, accountList(session.user));
                break;
            case 4:
                signIn(session, p, readAccount(in));
                break;
            case 5: {
                Account a = readAccount(in);
                SignedIn s = signedIn.get(a.key());
                if (s != null && s.session == session) {
                    signOut(s);
                }
                break;
            }
            case 3: {
                Account a = find(session.user, readAccount(in));
                if (a != null) {
                    session.reply(p, contactList(session.user, a, true));
                }
                break;
            }
            case 11: {
                Account a = readAccount(in);
                SignedIn s = signedIn.get(a.key());
                if (s != null && s.session == session) {
                    signOut(s);
                }
                List<Account> list = accounts(session.user);
                list.removeIf(x -> x.key().equals(a.key()));
                saveAccounts(session.user, list);
                StubServer.log(session + ": chat account " + a.key() + " deleted");
                break;
            }
            case 12:
            case 13: {
                Account a = find(session.user, readAccount(in));
                String id = Wire.str(Wire.read16(in)).trim();
                if (a == null || id.isEmpty()) {
                    break;
                }
                List<String> list = buddies(session.user, a);
                list.removeIf(x -> x.equalsIgnoreCase(id));
                if (type == 12) {
                    list.add(id);
                }
                saveBuddies(session.user, a, list);
                if (type == 12) {
                    session.reply(p, new Wire().i8(1).i16(2).raw(contact(a, a.id, a.id, true)).raw(buddy(a, id)).toByteArray());
                }
                break;
            }
            case 1:
                send(session, in);
                break;
            default:
                StubServer.log(session + ": chat request type " + type + " not served");
        }
    }

    private Account find(String user, Account named) {
        return find(user, named.type, named.id);
    }

    private static Account readAccount(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        String id = Wire.str(Wire.read8(in));
        String password = Wire.str(Wire.read8(in));
        return new Account(type, id, password);
    }

    private static byte[] account(Account a) {
        return new Wire().i8(a.type).str8(a.id).str8(a.password).toByteArray();
    }

    private static byte[] contact(Account of, String id, String nick, boolean online) {
        return new Wire().i8(of.type).str8(of.id).str8(id).str8(nick).i8(online ? 1 : 0).str8("").toByteArray();
    }

    /** A buddy of account as its list shows it: online while a client has that id signed in. */
    private byte[] buddy(Account of, String id) {
        SignedIn s = signedIn.get(Account.key(of.type, id));
        return contact(of, id, s == null ? id : s.session.user, s != null);
    }

    private byte[] accountList(String user) {
        List<Account> list = accounts(user);
        Wire w = new Wire().i8(6).i16(list.size());
        for (Account a : list) {
            w.raw(account(a));
        }
        return w.toByteArray();
    }

    /** Type 1: the account's own contact, then its buddies (online ones only unless all). */
    private byte[] contactList(String user, Account a, boolean all) {
        List<byte[]> entries = new ArrayList<byte[]>();
        for (String id : buddies(user, a)) {
            if (all || signedIn.containsKey(Account.key(a.type, id))) {
                entries.add(buddy(a, id));
            }
        }
        Wire w = new Wire().i8(1).i16(entries.size() + 1).raw(contact(a, a.id, a.id, true));
        for (byte[] e : entries) {
            w.raw(e);
        }
        return w.toByteArray();
    }

    private void signIn(Session session, Packet p, Account named) throws IOException {
        Account a = find(session.user, named);
        boolean ok = a != null && a.password.equals(named.password);
        session.reply(p, new Wire().i8(4).raw(account(named)).i8(ok ? 0 : 1).toByteArray());
        if (!ok) {
            StubServer.log(session + ": chat sign-in " + named.key() + " refused");
            return;
        }
        SignedIn before = signedIn.get(a.key());
        if (before != null && before.session != session) {
            // signed in elsewhere: the first connection is lost
            before.session.push(CHANNEL, new Wire().i8(10).raw(account(before.account)).i8(1).toByteArray());
        }
        signedIn.put(a.key(), new SignedIn(session, a));
        StubServer.log(session + ": chat sign-in " + a.key());
        session.push(CHANNEL, contactList(session.user, a, false));
        presence(a, true);
    }

    private void signOut(SignedIn s) {
        signedIn.remove(s.account.key(), s);
        StubServer.log(s.session + ": chat sign-out " + s.account.key());
        presence(s.account, false);
    }

    /** Tells the signed-in accounts that list a's id that it came or went. */
    private void presence(Account a, boolean online) {
        for (SignedIn s : signedIn.values()) {
            if (s.account.type == a.type && !s.account.key().equals(a.key())) {
                for (String id : buddies(s.session.user, s.account)) {
                    if (id.equalsIgnoreCase(a.id)) {
                        s.session.push(CHANNEL, new Wire().i8(1).i16(2).raw(contact(s.account, s.account.id, s.account.id, true))
                                .raw(contact(s.account, a.id, online ? userOf(a) : a.id, online)).toByteArray());
                    }
                }
            }
        }
    }

    private String userOf(Account a) {
        SignedIn s = signedIn.get(a.key());
        return s == null ? a.id : s.session.user;
    }

    /** Type 1 request: [sender account id, peer contact, text]: delivered as type 2 to the client holding the peer's id. */
    private void send(Session session, DataInputStream in) throws IOException {
        String from = Wire.str(Wire.read16(in));
        int type = in.readUnsignedByte();
        Wire.read8(in);
        String to = Wire.str(Wire.read8(in));
        Wire.read8(in);
        in.readUnsignedByte();
        Wire.read8(in);
        String text = Wire.str(Wire.read16(in));
        SignedIn sender = signedIn.get(Account.key(type, from));
        SignedIn target = signedIn.get(Account.key(type, to));
        if (sender == null || sender.session != session) {
            StubServer.log(session + ": chat message from " + from + " refused (not signed in)");
            return;
        }
        messages.add(from + " -> " + to + ": " + text);
        if (target == null) {
            StubServer.log(session + ": chat message to " + to + " not delivered (not signed in)");
            return;
        }
        target.session.push(CHANNEL, new Wire().i8(2).raw(contact(target.account, from, session.user, true))
                .raw(contact(target.account, target.account.id, target.account.id, true)).str16(text).toByteArray());
    }

    /** The account loses its connection (type 10), as when its network drops it. */
    public boolean loseConnection(int type, String id) {
        SignedIn s = signedIn.remove(Account.key(type, id));
        if (s == null) {
            return false;
        }
        s.session.push(CHANNEL, new Wire().i8(10).raw(account(s.account)).i8(2).toByteArray());
        presence(s.account, false);
        return true;
    }

    public void sessionEnded(Session session) {
        for (SignedIn s : signedIn.values()) {
            if (s.session == session) {
                signOut(s);
            }
        }
        for (Room r : rooms.values()) {
            leave(r, session);
        }
    }

    // ---- pages (web channel)

    private PageDoc accountsPage() {
        PageDoc doc = new PageDoc("moapp:moim:ShowAccounts", "Chat").flags(PageDoc.NO_CACHE)
                .link("All chat accounts", "moim:ShowAccounts");
        for (int t = 1; t < NETWORKS.length; t++) {
            doc.link(NETWORKS[t] + " accounts", "moim:ShowAccounts" + t);
        }
        return doc.link("Chat rooms", "moapp:mochatroom:ShowRooms");
    }

    /** moapp:moim:AddAccount[type]: the form; submitted, the account is added and the client's list resent. */
    private PageDoc addAccountPage(Session session, String url, Map<String, String> form) throws IOException {
        if (form != null) {
            int type = parse(form.get("type"));
            String id = form.get("id") == null ? "" : form.get("id").trim();
            if (type < 1 || type >= NETWORKS.length || id.isEmpty()) {
                return new PageDoc(url, "Add account").flags(PageDoc.NO_CACHE).text("Please give the network and the ID.");
            }
            addAccount(session.user, new Account(type, id, form.get("password")));
            StubServer.log(session + ": chat account " + Account.key(type, id) + " added");
            session.push(CHANNEL, accountList(session.user));
            return new PageDoc(url, "Add account").flags(PageDoc.NO_CACHE).text(NETWORKS[type] + " account " + id + " added.");
        }
        int selected = Math.max(0, parse(url.substring("moapp:moim:AddAccount".length())) - 1);
        String[] values = new String[NETWORKS.length - 1];
        String[] titles = new String[NETWORKS.length - 1];
        for (int t = 1; t < NETWORKS.length; t++) {
            values[t - 1] = String.valueOf(t);
            titles[t - 1] = NETWORKS[t];
        }
        return new PageDoc("moapp:moim:AddAccount", "Add account").flags(PageDoc.NO_CACHE)
                .text("Add a chat account").form("add")
                .choice("type", "Network", values, titles, Math.min(selected, values.length - 1))
                .field("id", "ID", "").password("password", "Password")
                .submit("Add", "moapp:moim:AddAccount", "POST").endForm();
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private PageDoc roomsPage() {
        PageDoc doc = new PageDoc("moapp:mochatroom:ShowRooms", "Chat rooms").flags(PageDoc.NO_CACHE);
        for (Room r : rooms.values()) {
            doc.link(r.name + " (" + r.members.size() + ")", "mochatroom:EnterRoom?id=" + r.id + "&key=&name=" + r.name);
        }
        return doc;
    }

    // ---- channel 21: rooms

    /** A room member: the name its client logged in with (what the client tells its own posts by), its user as nick. */
    private static byte[] member(String login) {
        return new Wire().str8(login).str8(Users.normalize(login)).i8(1).toByteArray();
    }

    private void room(Session session, Packet p) throws IOException {
        DataInputStream in = p.in();
        int type = in.readUnsignedByte();
        Room r = rooms.get(in.readInt());
        switch (type) {
            case 9: {
                Wire.read32(in);
                if (r == null) {
                    session.reply(p, new Wire().i8(9).i8(1).i32(0).toByteArray());
                    break;
                }
                synchronized (r) {
                    if (!r.members.containsKey(session)) {
                        for (Session other : r.members.keySet()) {
                            other.push(ROOM_CHANNEL, new Wire().i8(18).i32(r.id).raw(member(session.login)).toByteArray());
                        }
                        r.members.put(session, session.login);
                    }
                }
                StubServer.log(session + ": entered room " + r.name);
                session.reply(p, new Wire().i8(9).i8(0).i32(r.id).toByteArray());
                break;
            }
            case 11: {
                if (r == null) {
                    break;
                }
                Wire w;
                synchronized (r) {
                    w = new Wire().i8(11).i16(r.members.size());
                    for (String user : r.members.values()) {
                        w.raw(member(user));
                    }
                }
                session.reply(p, w.toByteArray());
                break;
            }
            case 12: {
                Wire.read8(in);
                in.readUnsignedByte();
                int kind = in.readUnsignedByte();
                byte[] data = Wire.read32(in);
                if (r == null || !r.members.containsKey(session)) {
                    break;
                }
                if (kind == 0) {
                    messages.add(session.user + " -> " + r.name + ": " + Wire.str(data));
                }
                byte[] push = new Wire().i8(17).i32(r.id).str8(session.login).str8("").i8(0).i8(kind).bytes32(data).toByteArray();
                synchronized (r) {
                    for (Session other : r.members.keySet()) {
                        other.push(ROOM_CHANNEL, push);
                    }
                }
                break;
            }
            case 10:
                if (r != null) {
                    leave(r, session);
                }
                break;
            default:
                StubServer.log(session + ": room request type " + type + " not served");
        }
    }

    private void leave(Room r, Session session) {
        synchronized (r) {
            if (r.members.remove(session) == null) {
                return;
            }
            for (Session other : r.members.keySet()) {
                other.push(ROOM_CHANNEL, new Wire().i8(19).i32(r.id).raw(member(session.login)).toByteArray());
            }
        }
        StubServer.log(session + ": left room " + r.name);
    }

    /** The members' names of room id (for tests). */
    public List<String> members(int id) {
        Room r = rooms.get(id);
        synchronized (r) {
            return new ArrayList<String>(r.members.values());
        }
    }

    // ---- channel 18: a chat picture, answered with its URL

    private void picture(Session session, Packet p) throws IOException {
        DataInputStream in = p.in();
        if (in.readUnsignedByte() != 7) {
            return;
        }
        String format = Wire.str(Wire.read8(in));
        byte[] image = Wire.read32(in);
        String ext = format.toLowerCase().contains("png") ? "png" : "jpg";
        String path = "/chat/pictures/" + pictures.incrementAndGet() + "." + ext;
        File dir = new File(server.dataDir(), "chat-pictures");
        dir.mkdirs();
        final File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        Files.write(file.toPath(), image);
        final String type = "image/" + (ext.equals("png") ? "png" : "jpeg");
        server.addHttpPath(path, ex -> {
            byte[] body = Files.readAllBytes(file.toPath());
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        String url = "http://" + server.bindAddress() + ":" + StubServer.HTTP_PORT + path;
        StubServer.log(session + ": chat picture " + image.length + " bytes -> " + url);
        pictureUrls.add(url);
        session.reply(p, new Wire().i8(7).str16(url).toByteArray());
    }
}
