// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server: the session protocol on TCP 4018 and the HTTP transport and endpoints on 8080, at a given
 * bind address, with its users in a given data folder. Packets on channels other than 0 go to registered handlers.
 */
public final class StubServer {
    public static final int TCP_PORT = 4018;
    public static final int HTTP_PORT = 8080;
    static final String NO_COOKIE = "00000000000000000000000000000000";
    private static final long HTTP_SESSION_IDLE = 120000;

    private final String bind;
    private final File dataDir;
    private final int tcpPort;
    private final int httpPort;
    private final Users users;
    private final Map<Integer, ChannelHandler> handlers = new ConcurrentHashMap<Integer, ChannelHandler>();
    private final Map<String, HttpHandler> httpPaths = new ConcurrentHashMap<String, HttpHandler>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket serverSocket;
    private HttpServer http;
    private ExecutorService pool;
    private volatile boolean running;
    /** The home part (channel 32): the users' home items. */
    public final HomePart home;
    /** The web part (channel 29): its site, and addPseudoUrl for other parts' server pages. */
    public final WebPart web;
    /** The email part (channel 13): accounts and mailboxes. */
    public final EmailPart email;
    /** The chat part (channels 5, 18 and 21). */
    public final ChatPart chat;

    public StubServer(String bindAddress, File dataDir) {
        this(bindAddress, dataDir, TCP_PORT, HTTP_PORT);
    }

    public StubServer(String bindAddress, File dataDir, int tcpPort, int httpPort) {
        this.bind = bindAddress;
        this.dataDir = dataDir;
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
        dataDir.mkdirs();
        this.users = new Users(dataDir);
        this.home = new HomePart(this);
        register(HomePart.CHANNEL, home);
        register(ContactsPart.CHANNEL, new ContactsPart(this));
        register(FilesPart.CHANNEL, new FilesPart(this));
        register(EmailPart.CHANNEL, this.email = new EmailPart(this));
        this.web = new WebPart(this);
        this.chat = new ChatPart(this);
    }

    public Users users() {
        return users;
    }

    /** The data folder; a part may keep its own files in a subfolder of it. */
    public File dataDir() {
        return dataDir;
    }

    public String bindAddress() {
        return bind;
    }

    /** Routes the packets of channel to handler (one handler may serve several channels). */
    public void register(int channel, ChannelHandler handler) {
        handlers.put(channel, handler);
    }

    /** Serves another path on the HTTP port (e.g. a page the web part fetches). */
    public void addHttpPath(String path, HttpHandler handler) {
        httpPaths.put(path, handler);
    }

    /** The open sessions of a user (name with or without domain). */
    public List<Session> sessions(String user) {
        String name = Users.normalize(user);
        expireHttpSessions();
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.user.equals(name)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Pushes a packet to every open session of user; returns how many got it. */
    public int push(String user, int channel, byte[] payload) {
        List<Session> list = sessions(user);
        for (Session s : list) {
            s.push(channel, payload);
        }
        return list.size();
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        InetAddress address = InetAddress.getByName(bind);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(address, tcpPort));
        try {
            http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        } catch (IOException e) {
            serverSocket.close();
            throw e;
        }
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serveHttp(exchange);
            }
        });
        running = true;
        http.start();
        final ServerSocket listening = serverSocket;
        pool.execute(new Runnable() {
            public void run() {
                acceptLoop(listening);
            }
        });
        log("listening on " + bind + " tcp " + tcpPort + ", http " + httpPort + "; users in " + dataDir);
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        http.stop(0);
        for (Session s : sessions) {
            s.close();
        }
        pool.shutdownNow();
        log("stopped");
    }

    public boolean isRunning() {
        return running;
    }

    static void log(String message) {
        System.err.println("[stand-in server] " + message);
    }

    /** Writes int32 length + envelope in one piece. */
    static void writeFrame(OutputStream out, byte[] envelope) throws IOException {
        byte[] frame = new Wire().i32(envelope.length).raw(envelope).toByteArray();
        out.write(frame);
        out.flush();
    }

    private void acceptLoop(ServerSocket listening) {
        while (running) {
            try {
                final Socket socket = listening.accept();
                pool.execute(new Runnable() {
                    public void run() {
                        serveSocket(socket);
                    }
                });
            } catch (IOException e) {
                if (running) {
                    log("accept: " + e);
                }
            }
        }
    }

    private void serveSocket(Socket socket) {
        Session session = null;
        String peer = String.valueOf(socket.getRemoteSocketAddress());
        try {
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            while (running) {
                int length = in.readInt();
                if (length < 12 || length > 5000000) {
                    log(peer + ": bad frame length " + length + ", closing");
                    break;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                Packet p = Packet.parse(frame);
                if (p.channel == 0 && p.type == 3) {
                    if (session != null) {
                        session.close();
                    }
                    session = login(p, socket, out);
                } else if (session == null) {
                    log(peer + ": packet before login, ignored: " + p);
                } else if (!receive(session, p)) {
                    break;
                }
            }
        } catch (EOFException e) {
            // client closed
        } catch (IOException e) {
            if (running) {
                log(peer + ": " + e);
            }
        } finally {
            if (session != null) {
                session.close();
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Checks a login packet, writes the reply frame to out; the new session, or null when refused. */
    private Session login(Packet p, Socket socket, OutputStream out) throws IOException {
        byte[] block = Arrays.copyOf(p.payload, Math.max(p.payload.length, 128));
        int type = ((block[16] & 0xff) << 24) | ((block[17] & 0xff) << 16) | ((block[18] & 0xff) << 8) | (block[19] & 0xff);
        int end = 24;
        while (end < block.length && block[end] != 0) {
            end++;
        }
        String loginName = Wire.str(Arrays.copyOfRange(block, 24, end));
        User u = users.get(loginName);
        int code = 0;
        if (u == null || !credentialMatches(block, type, u.password())) {
            code = 1;
        } else if (u.banned()) {
            code = 4;
        }
        Wire reply = new Wire().i32(code).i32(code == 0 ? 1 : 0).i32(code == 4 ? 2 : 0).i32(0).i32(0).i32(0);
        writeFrame(out, new Packet(0, 3, "", reply.toByteArray()).toBytes());
        log("login '" + loginName + "' (" + (type == 1 ? "md5" : "plain") + ", " + (socket == null ? "http" : "tcp")
                + "): " + (code == 0 ? "ok" : code == 1 ? "wrong user or password" : "banned"));
        if (code != 0) {
            return null;
        }
        Session session = new Session(this, u.name(), loginName, socket, socket == null ? null : out, socket == null ? newCookie() : null);
        sessions.add(session);
        for (ChannelHandler h : distinctHandlers()) {
            try {
                h.sessionStarted(session);
            } catch (RuntimeException e) {
                log("sessionStarted in " + h + ": " + e);
            }
        }
        if (socket != null) {
            // A TCP client may send nothing for minutes after login: what was held goes out a second later.
            Thread release = new Thread(() -> {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                session.markReady();
            });
            release.setDaemon(true);
            release.start();
        }
        return session;
    }

    /** Type 1: MD5 of the password's UTF-8 bytes; type 2: the password cut / zero-padded to 16 bytes. */
    static boolean credentialMatches(byte[] block, int type, String password) {
        if (password == null || password.isEmpty()) {
            return false;
        }
        byte[] expected;
        if (type == 1) {
            try {
                expected = MessageDigest.getInstance("MD5").digest(Wire.utf8(password));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        } else if (type == 2) {
            expected = Arrays.copyOf(Wire.utf8(password.length() > 16 ? password.substring(0, 16) : password), 16);
        } else {
            return false;
        }
        return MessageDigest.isEqual(expected, Arrays.copyOf(block, 16));
    }

    private String newCookie() {
        StringBuilder cookie = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            cookie.append(Character.forDigit(random.nextInt(16), 16));
        }
        return cookie.toString();
    }

    private Set<ChannelHandler> distinctHandlers() {
        return new LinkedHashSet<ChannelHandler>(handlers.values());
    }

    /** A packet from a logged-in session; false when the session has ended (logout). */
    private boolean receive(Session session, Packet p) {
        session.markReady();
        if (p.channel == 0) {
            if (p.type == 1) {
                if (!session.isHttp()) {
                    session.send(new Packet(0, 1, "", Wire.utf8("P")));
                }
            } else if (p.type == 5) {
                log(session + ": logout");
                session.close();
                return false;
            } else {
                log(session + ": unknown control packet " + p);
            }
            return true;
        }
        ChannelHandler h = handlers.get(p.channel);
        if (h == null) {
            log(session + ": no handler for channel " + p.channel + ", dropped " + p);
            return true;
        }
        try {
            h.handle(session, p);
        } catch (Exception e) {
            log(session + ": channel " + p.channel + " handler failed on " + p + ": " + e);
        }
        return true;
    }

    void ended(Session session) {
        if (sessions.remove(session)) {
            log(session + ": session ended");
            for (ChannelHandler h : distinctHandlers()) {
                try {
                    h.sessionEnded(session);
                } catch (RuntimeException e) {
                    log("sessionEnded in " + h + ": " + e);
                }
            }
        }
    }

    private void expireHttpSessions() {
        long now = System.currentTimeMillis();
        for (Session s : sessions) {
            if (s.isHttp() && now - s.lastSeen > HTTP_SESSION_IDLE) {
                log(s + ": no poll for " + (HTTP_SESSION_IDLE / 1000) + " s");
                s.close();
            }
        }
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            String host = ex.getLocalAddress().getAddress().getHostAddress();
            String base = "http://" + host + ":" + httpPort;
            HttpHandler other = httpPaths.get(path);
            if (other != null) {
                other.handle(ex);
            } else if ("/".equals(path) && post) {
                transport(ex);
            } else if ("/register5".equals(path) && !post) {
                text(ex, base + "/register5");
            } else if ("/register5".equals(path)) {
                Map<String, String> form = form(Wire.str(readAll(ex.getRequestBody())));
                String prefix = form.containsKey("p") ? form.get("p").toLowerCase() : "m.";
                if (!"gen".equals(form.get("a")) || !Users.valid(prefix + "1")) {
                    text(ex, "r=1\r\n");
                } else {
                    User guest = users.newGuest(prefix);
                    log("guest account " + guest.name());
                    text(ex, "r=0\r\ne=" + guest.name() + "\r\np=" + guest.password() + "\r\n");
                }
            } else if ("/regweb".equals(path)) {
                text(ex, base + "/register");
            } else if ("/getSvrAddr".equals(path)) {
                text(ex, base + "/svrAddr");
            } else if ("/svrAddr".equals(path)) {
                String user = form(ex.getRequestURI().getRawQuery()).get("user");
                text(ex, user != null && users.get(user) != null ? "server=" + host : "255");
            } else {
                log("http " + ex.getRequestMethod() + " " + path + ": not found");
                send(ex, 404, "text/plain", Wire.utf8("not found"));
            }
        } catch (IOException | RuntimeException e) {
            log("http " + ex.getRequestURI() + ": " + e);
            throw e;
        } finally {
            ex.close();
        }
    }

    /** The HTTP transport: a POST of frames under the mrgkie cookie, answered with frames and Set-mrgkie. */
    private void transport(HttpExchange ex) throws IOException {
        expireHttpSessions();
        byte[] body = readAll(ex.getRequestBody());
        String cookie = ex.getRequestHeaders().getFirst("mrgkie");
        Session session = null;
        for (Session s : sessions) {
            if (s.isHttp() && s.cookie.equals(cookie)) {
                session = s;
            }
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        boolean loggedIn = false;
        while (in.available() >= 4) {
            int length = in.readInt();
            if (length < 12 || length > in.available()) {
                log("http: bad frame length " + length + ", rest of the body dropped");
                break;
            }
            byte[] frame = new byte[length];
            in.readFully(frame);
            Packet p = Packet.parse(frame);
            if (p.channel == 0 && p.type == 3) {
                session = login(p, null, reply);
                loggedIn = session != null;
            } else if (session == null || !session.isOpen()) {
                log("http: no session for cookie " + cookie + ", dropped " + p);
                session = null;
            } else if (!receive(session, p)) {
                session = null;
            }
        }
        if (session != null && session.isOpen()) {
            reply.write(session.drain());
            ex.getResponseHeaders().set("Set-mrgkie", session.cookie);
        } else if (!loggedIn && !NO_COOKIE.equals(cookie) && cookie != null) {
            ex.getResponseHeaders().set("Set-mrgkie", NO_COOKIE);
        }
        send(ex, 200, "application/octet-stream", reply.toByteArray());
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain", Wire.utf8(body));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** Starts the stand-in: StubServer <bind address> <data folder> [user=password ...] (adds or resets those users). */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs.server.StubServer <bind address> <data folder> [user=password ...]");
            System.exit(2);
        }
        final StubServer server = new StubServer(args[0], new File(args[1]));
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                System.err.println("not user=password: " + args[i]);
                System.exit(2);
            }
            server.users().add(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.stop();
            }
        });
    }
}
