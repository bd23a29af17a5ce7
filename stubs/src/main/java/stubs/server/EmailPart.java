// Stand-in for the product's server, which can't be had: its mail service; it cannot reach real mail servers.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Email (EmailMessage on channel 13): each user's email accounts (user key email.accounts, lines
 * "address|name"; added through the page moapp:moemail:ShowAccountList) and mailbox (email/USER.mbox of the
 * data folder). Mail to an address that a stand-in user's account holds is delivered to that user's mailbox and
 * pushed to the user's clients that asked for push; any other address gets nothing (no mail leaves this
 * machine), and the mail is kept in the sender's sent mail as delivered. Messages use the client's Email layout.
 * Requests: 1 send [Email, n, n x int-prefixed attachment data] -> 1 [status, id]; 3 fetch; 4 push [flag];
 * 5 read flag [id, status]; 7 delete [id]; 8 account list -> 8 [accounts]. Pushes: 2 new mail [id, Email],
 * 6 changed accounts. An account on the wire: byte-str address, short-str name, int32 id, int32 removed.
 */
public final class EmailPart implements ChannelHandler {
    public static final int CHANNEL = 13;
    static final int DELIVERED = 3, FAILED = 7;
    private final StubServer server;
    private final Map<String, List<Mail>> boxes = new ConcurrentHashMap<String, List<Mail>>();
    private final Map<Session, Boolean> push = new ConcurrentHashMap<Session, Boolean>();
    private int lastId;

    public EmailPart(StubServer server) {
        this.server = server;
        WebPart.addPseudoUrl("moapp:moemail:ShowAccountList", (s, url, form) -> accountsPage(s.user, null));
        WebPart.addPseudoUrl("moapp:moemail:AddAccount", (s, url, form) -> addAccount(s.user, form));
        WebPart.addPseudoUrl("moapp:moemail:Attachment", (s, url, form) -> attachmentPage(s, url));
        server.addHttpPath("/mailatt", this::serveAttachment);
    }

    /** One message of a mailbox, in the client's Email layout. */
    public static final class Mail {
        public int id;
        /** inbox: 0 unread, 1 read; sent: 3 delivered. */
        public int status;
        public boolean sent;
        public boolean pushed;
        public String account = "", messageId = "", subject = "";
        public int seconds, flags, bodyA, bodyB;
        public String[] from = {"", ""}, recipient = {"", ""};
        public List<String[]> to = new ArrayList<String[]>(), cc = new ArrayList<String[]>(), bcc = new ArrayList<String[]>();
        public String body = "";
        /** name, location, data (byte[]) */
        public List<Object[]> attachments = new ArrayList<Object[]>();

        static Mail read(DataInputStream in) throws IOException {
            Mail m = new Mail();
            m.account = Wire.str(Wire.read8(in));
            m.messageId = Wire.str(Wire.read8(in));
            m.subject = Wire.str(Wire.read16(in));
            m.seconds = in.readInt();
            m.flags = in.readUnsignedByte();
            m.from = address(in);
            m.recipient = address(in);
            m.to = addresses(in);
            m.cc = addresses(in);
            m.bcc = addresses(in);
            m.bodyA = in.readInt();
            m.bodyB = in.readInt();
            m.body = Wire.str(Wire.read32(in));
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                String name = Wire.str(Wire.read8(in));
                String location = Wire.str(Wire.read16(in));
                in.readInt();
                m.attachments.add(new Object[] {name, location, new byte[0]});
            }
            return m;
        }

        private static String[] address(DataInputStream in) throws IOException {
            return new String[] {Wire.str(Wire.read8(in)), Wire.str(Wire.read8(in))};
        }

        private static List<String[]> addresses(DataInputStream in) throws IOException {
            List<String[]> list = new ArrayList<String[]>();
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                list.add(address(in));
            }
            return list;
        }

        public byte[] toBytes() {
            Wire w = new Wire().str8(account).str8(messageId).str16(subject).i32(seconds).i8(flags);
            w.str8(from[0]).str8(from[1]).str8(recipient[0]).str8(recipient[1]);
            for (List<String[]> list : List.of(to, cc, bcc)) {
                w.i8(list.size());
                for (String[] a : list) {
                    w.str8(a[0]).str8(a[1]);
                }
            }
            w.i32(bodyA).i32(bodyB).str32(body).i8(attachments.size());
            for (Object[] a : attachments) {
                w.str8((String) a[0]).str16((String) a[1]).i32(((byte[]) a[2]).length);
            }
            return w.toByteArray();
        }

        Mail copy() throws IOException {
            Mail m = read(new DataInputStream(new ByteArrayInputStream(toBytes())));
            for (int i = 0; i < attachments.size(); i++) {
                m.attachments.get(i)[2] = attachments.get(i)[2];
            }
            return m;
        }
    }

    /** A user's accounts: {address, name} each. */
    public List<String[]> accounts(String user) {
        List<String[]> list = new ArrayList<String[]>();
        User u = server.users().get(user);
        String lines = u == null ? null : u.get("email.accounts");
        if (lines != null) {
            for (String line : lines.split("\n")) {
                int bar = line.indexOf('|');
                if (bar > 0) {
                    list.add(new String[] {line.substring(0, bar), line.substring(bar + 1)});
                }
            }
        }
        return list;
    }

    /** The stand-in user one of whose accounts is address, or null. */
    public String owner(String address) {
        for (String name : server.users().names()) {
            for (String[] a : accounts(name)) {
                if (a[0].equalsIgnoreCase(address)) {
                    return name;
                }
            }
        }
        return null;
    }

    /** The user's mailbox (received and sent), loaded from its file on first use. */
    public synchronized List<Mail> mailbox(String user) throws IOException {
        String name = Users.normalize(user);
        List<Mail> box = boxes.get(name);
        if (box == null) {
            box = new ArrayList<Mail>();
            File f = boxFile(name);
            if (f.isFile()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(f.toPath())));
                while (in.available() > 0) {
                    int id = in.readInt();
                    int status = in.readUnsignedByte();
                    int bits = in.readUnsignedByte();
                    Mail m = Mail.read(new DataInputStream(new ByteArrayInputStream(Wire.read32(in))));
                    for (Object[] a : m.attachments) {
                        a[2] = Wire.read32(in);
                    }
                    m.id = id;
                    m.status = status;
                    m.sent = (bits & 1) != 0;
                    m.pushed = (bits & 2) != 0;
                    lastId = Math.max(lastId, id);
                    box.add(m);
                }
            }
            boxes.put(name, box);
        }
        return box;
    }

    private File boxFile(String user) {
        File dir = new File(server.dataDir(), "email");
        dir.mkdirs();
        return new File(dir, user + ".mbox");
    }

    private synchronized void save(String user) throws IOException {
        Wire w = new Wire();
        for (Mail m : mailbox(user)) {
            w.i32(m.id).i8(m.status).i8((m.sent ? 1 : 0) | (m.pushed ? 2 : 0)).bytes32(m.toBytes());
            for (Object[] a : m.attachments) {
                w.bytes32((byte[]) a[2]);
            }
        }
        Files.write(boxFile(Users.normalize(user)).toPath(), w.toByteArray());
    }

    private synchronized int nextId() throws IOException {
        for (String name : server.users().names()) {
            mailbox(name);
        }
        return ++lastId;
    }

    public void handle(Session session, Packet p) throws IOException {
        DataInputStream in = p.in();
        int type = in.readUnsignedByte();
        switch (type) {
            case 1:
                session.reply(p, send(session.user, in));
                break;
            case 3:
                deliver(session, true);
                break;
            case 4:
                push.put(session, in.readUnsignedByte() != 0);
                deliver(session, false);
                break;
            case 5: {
                int id = in.readInt();
                int status = in.readUnsignedByte();
                for (Mail m : mailbox(session.user)) {
                    if (m.id == id && !m.sent) {
                        m.status = status;
                    }
                }
                save(session.user);
                break;
            }
            case 7: {
                int id = in.readInt();
                mailbox(session.user).removeIf(m -> m.id == id);
                save(session.user);
                break;
            }
            case 8:
                session.reply(p, accountList(8, accounts(session.user)));
                break;
            default:
                StubServer.log(session + ": email request type " + type + " ignored");
        }
    }

    public void sessionEnded(Session session) {
        push.remove(session);
    }

    private static byte[] accountList(int type, List<String[]> accounts) {
        Wire w = new Wire().i8(type).i8(accounts.size());
        int id = 0;
        for (String[] a : accounts) {
            w.str8(a[0]).str16(a[1]).i32(++id).i32(0);
        }
        return w.toByteArray();
    }

    /** A mail from user: delivered to the stand-in users it is addressed to, and kept as sent. */
    private byte[] send(String user, DataInputStream in) throws IOException {
        Mail mail = Mail.read(in);
        int n = in.readUnsignedByte();
        for (int i = 0; i < n && i < mail.attachments.size(); i++) {
            mail.attachments.get(i)[2] = Wire.read32(in);
        }
        List<String[]> own = accounts(user);
        if (mail.from[0].isEmpty() && !own.isEmpty()) {
            mail.from = own.get(0).clone();
            mail.account = own.get(0)[0];
        }
        List<String[]> all = new ArrayList<String[]>(mail.to);
        all.addAll(mail.cc);
        all.addAll(mail.bcc);
        boolean valid = !all.isEmpty() && !mail.from[0].isEmpty();
        for (String[] a : all) {
            valid &= a[0].indexOf('@') > 0;
        }
        if (!valid) {
            StubServer.log(user + ": email not sent (no sender account or a bad address)");
            return new Wire().i8(1).i8(FAILED).i32(0).toByteArray();
        }
        mail.id = nextId();
        mail.sent = true;
        mail.status = DELIVERED;
        mail.seconds = (int) (System.currentTimeMillis() / 1000);
        for (Object[] a : mail.attachments) {
            a[1] = "moapp:moemail:Attachment?id=" + mail.id + "&n=" + mail.attachments.indexOf(a);
        }
        mailbox(user).add(mail);
        save(user);
        for (String[] a : all) {
            String owner = owner(a[0]);
            if (owner == null) {
                StubServer.log(user + ": email to " + a[0] + " kept as sent (not a stand-in account)");
                continue;
            }
            Mail copy = mail.copy();
            copy.id = nextId();
            copy.sent = false;
            copy.status = 0;
            copy.account = a[0];
            copy.messageId = "M" + copy.id;
            mailbox(owner).add(copy);
            save(owner);
            StubServer.log(user + ": email to " + a[0] + " delivered to " + owner);
            for (Session s : server.sessions(owner)) {
                deliver(s, false);
            }
        }
        return new Wire().i8(1).i8(DELIVERED).i32(mail.id).toByteArray();
    }

    /** Pushes the session's user the mail no client of theirs has had, when it wants push (or fetched). */
    private void deliver(Session session, boolean fetched) throws IOException {
        if (!fetched && !push.getOrDefault(session, true)) {
            return;
        }
        boolean changed = false;
        for (Mail m : mailbox(session.user)) {
            if (!m.sent && !m.pushed) {
                session.push(CHANNEL, new Wire().i8(2).i32(m.id).raw(m.toBytes()).toByteArray());
                m.pushed = true;
                changed = true;
            }
        }
        if (changed) {
            save(session.user);
        }
    }

    private PageDoc accountsPage(String user, String message) {
        PageDoc doc = new PageDoc("moapp:moemail:ShowAccountList", "Email accounts").flags(PageDoc.NO_CACHE);
        if (message != null) {
            doc.text(message);
        }
        List<String[]> accounts = accounts(user);
        doc.heading(accounts.isEmpty() ? "No email accounts yet" : "Your email accounts");
        for (String[] a : accounts) {
            doc.text(a[1].isEmpty() ? a[0] : a[1] + " <" + a[0] + ">");
        }
        doc.link("Show in Email", "moemail:ShowAccountList").link("Email", "moemail:ShowEmailList").separator();
        return doc.heading("Add account").form("add").field("address", "Email address", "").field("name", "Your name", "")
                .submit("Add account", "moapp:moemail:AddAccount", "POST").endForm();
    }

    /** Adds an account (an address no other stand-in user holds) and tells the user's clients. */
    private PageDoc addAccount(String user, Map<String, String> form) throws IOException {
        String address = form == null ? "" : form.getOrDefault("address", "").trim();
        String name = form == null ? "" : form.getOrDefault("name", "").trim().replace('\n', ' ');
        String owner = owner(address);
        if (address.indexOf('@') <= 0 || address.indexOf('|') >= 0 || address.indexOf('\n') >= 0) {
            return accountsPage(user, "Not an email address: " + address);
        }
        if (owner != null) {
            return accountsPage(user, owner.equals(Users.normalize(user)) ? "You have this account already" : "This address belongs to someone else");
        }
        User u = server.users().get(user);
        String lines = u.get("email.accounts");
        u.set("email.accounts", (lines == null || lines.isEmpty() ? "" : lines + "\n") + address + "|" + name);
        server.users().save(u);
        StubServer.log(user + ": email account " + address + " added");
        List<String[]> all = accounts(user);
        server.push(user, CHANNEL, accountList(8, all));
        return accountsPage(user, "Account added: " + address).link("Refresh list", "moemail:RefreshAccountList");
    }

    /** An attachment of a mail in the user's mailbox: its text, its picture, or its size. */
    private PageDoc attachmentPage(Session session, String url) throws IOException {
        Object[] a = attachment(session.user, url.substring(url.indexOf('?') + 1));
        if (a == null) {
            return new PageDoc(url, "Attachment").text("No such attachment");
        }
        String name = (String) a[0];
        byte[] data = (byte[]) a[2];
        PageDoc doc = new PageDoc(url, name).flags(PageDoc.NO_CACHE).heading(name).text(data.length + " bytes");
        String lower = name.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            String host = server.bindAddress();
            return doc.image("http://" + host + ":" + StubServer.HTTP_PORT + "/mailatt?user=" + session.user + "&"
                    + url.substring(url.indexOf('?') + 1), name);
        }
        if (lower.endsWith(".txt")) {
            for (String line : Wire.str(data).split("\r?\n")) {
                doc.text(line);
            }
        }
        return doc;
    }

    private Object[] attachment(String user, String query) throws IOException {
        Map<String, String> q = new java.util.HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        try {
            int n = Integer.parseInt(q.get("n"));
            for (Mail m : mailbox(q.getOrDefault("user", user))) {
                for (Object[] a : m.attachments) {
                    if (a[1].equals("moapp:moemail:Attachment?id=" + q.get("id") + "&n=" + n)) {
                        return a;
                    }
                }
            }
        } catch (RuntimeException e) {
            // not a valid query
        }
        return null;
    }

    private void serveAttachment(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Object[] a = query == null ? null : attachment("", query);
        byte[] body = a == null ? Wire.utf8("not found") : (byte[]) a[2];
        ex.sendResponseHeaders(a == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }
}
