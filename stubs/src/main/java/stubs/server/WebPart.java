// Stand-in for the product's server, which can't be had: its web proxy (channel 29); it reaches only this machine.
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The web part: the client sends a URL on channel 29, this part fetches it and answers with a page document
 * ({@link PageDoc}). http(s) URLs are fetched over HTTP (the stand-in's own site, {@link WebSite}, on port
 * {@link #SITE_PORT} of the bind address); the server's pseudo-URLs ("mohomepage:ShowHome", ...) are answered
 * by the handler registered for their prefix with {@link #addPseudoUrl}. Channel 42 (the client's request log)
 * is accepted and ignored. The registration page (GET /regweb's URL) is the site's, served on the HTTP port too.
 */
public final class WebPart implements ChannelHandler {
    public static final int CHANNEL = 29;
    public static final int LOG_CHANNEL = 42;
    public static final int SITE_PORT = 8090;

    /** Answers a pseudo-URL: a page load (form == null) or a form submitted to it (form = its fields). */
    public interface PseudoUrl {
        PageDoc page(Session session, String url, Map<String, String> form) throws IOException;
    }

    private static final Map<String, PseudoUrl> PSEUDO = new ConcurrentHashMap<String, PseudoUrl>();

    /**
     * Serves every URL starting with prefix (e.g. "moapp:moim:AddAccount") with handler. A submit whose action
     * a page gave relative to a pseudo-URL reaches the client as "page/action": the prefix is looked up
     * anywhere in the URL, and the handler gets the URL from the prefix on. The longest matching prefix wins.
     */
    public static void addPseudoUrl(String prefix, PseudoUrl handler) {
        PSEUDO.put(prefix, handler);
    }

    private final StubServer server;
    private final WebSite site;
    /** What the client posted and loaded, newest last (for tests: "GET url", "POST url name=value&..."). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public WebPart(StubServer server) {
        this.server = server;
        this.site = WebSite.of(server);
        server.register(CHANNEL, this);
        server.register(LOG_CHANNEL, this);
        // /regweb answers http://<bind>:8080/register: the site's registration page, served here too, as HTML or,
        // to a client not logged in (it fetches pages itself, with its Mo* headers), as the page document
        server.addHttpPath("/register", ex -> {
            site.start();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            String query = ex.getRequestURI().getRawQuery();
            HttpURLConnection c = (HttpURLConnection) new URL(site.url() + "/register" + (query == null ? "" : "?" + query)).openConnection();
            if (post) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.getOutputStream().write(readAll(ex.getRequestBody()));
            }
            String html = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
            String self = "http://" + server.bindAddress() + ":" + StubServer.HTTP_PORT + "/register";
            boolean document = ex.getRequestHeaders().containsKey("MoImageQuality");
            byte[] body = document ? Html.toPage(self, html).toBytes() : Wire.utf8(html);
            ex.getResponseHeaders().set("Content-Type", document ? "application/octet-stream" : "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        addPseudoUrl("mohomepage:ShowHome", (s, url, form) -> homePage(s));
        addPseudoUrl("moapp:mohomepage:ShowApps", (s, url, form) -> appsPage());
        addPseudoUrl("moapp:moweb:Home", (s, url, form) -> load(s, site.url() + "/", null, null, null, null));
        addPseudoUrl("moweb:GetHotLinks", (s, url, form) -> new PageDoc(url, "Hot links")
                .link("Stand-in site", site.url() + "/").link("About the site", site.url() + "/about.html"));
    }

    /** The local site (started on first use). */
    public WebSite site() {
        return site;
    }

    /** Answers on threads of its own, as a proxy does: a slow page does not hold up the session. */
    private final java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in web");
        t.setDaemon(true);
        return t;
    });

    public void handle(Session session, Packet p) {
        if (p.channel == LOG_CHANNEL) {
            return;
        }
        pool.execute(() -> {
            try {
                serve(session, p);
            } catch (IOException | RuntimeException e) {
                StubServer.log(session + ": web request failed: " + e);
            }
        });
    }

    private void serve(Session session, Packet p) throws IOException {
        DataInputStream in = p.in();
        int type = in.readUnsignedByte();
        switch (type) {
            case 1: {
                String url = Wire.str(Wire.read16(in));
                String referer = null;
                int n = in.readUnsignedByte();
                for (int i = 0; i < n; i++) {
                    int tag = in.readUnsignedByte();
                    byte[] data = Wire.read16(in);
                    if (tag == 1) {
                        referer = Wire.str(data);
                    }
                }
                requests.add("GET " + url);
                session.reply(p, load(session, url, referer, null, null, null).reply(1));
                if (url.startsWith("mohomepage:ShowHome")) {
                    server.home.afterHomePage(session); // the page replaces the home list: the items go back on it
                }
                break;
            }
            case 2: {
                String url = Wire.str(Wire.read16(in));
                String method = Wire.str(Wire.read8(in));
                int n = in.readUnsignedByte();
                String pageUrl = null;
                for (int i = 0; i < n; i++) {
                    int tag = in.readUnsignedByte();
                    byte[] data = Wire.read16(in);
                    if (tag == 4) {
                        pageUrl = Wire.str(data);
                    }
                }
                Map<String, String> form = new LinkedHashMap<String, String>();
                byte[] binary = null;
                String binaryName = null;
                while (in.available() > 0) {
                    String name = Wire.str(Wire.read16(in));
                    if (name.startsWith("mobinary:")) {
                        binaryName = name.substring("mobinary:".length());
                        binary = Wire.read32(in);
                    } else {
                        form.put(name, Wire.str(Wire.read16(in)));
                    }
                }
                requests.add(method + " " + url + " " + (binary != null ? binaryName + "=" + binary.length + " bytes" : query(form)));
                session.reply(p, load(session, url, pageUrl, method, form, binary == null ? null : new Object[] {binaryName, binary}).reply(2));
                break;
            }
            case 5: {
                in.readUnsignedShort();
                in.readUnsignedByte();
                String pageUrl = Wire.str(Wire.read16(in));
                String imageUrl = Wire.str(Wire.read16(in));
                requests.add("IMAGE " + imageUrl);
                byte[] image = fetchBytes(resolve(pageUrl, imageUrl), null);
                session.reply(p, new Wire().i8(5).str16(pageUrl).str16(imageUrl).bytes32(image).toByteArray());
                break;
            }
            case 7: {
                Wire engines = new Wire().i32(1).i8(2);
                engines.str8("").str16(site.url() + "/search?q=").str8("Site search").bytes32(site.icon());
                engines.str8("").str16(site.url() + "/search?titles=1&q=").str8("Site titles").bytes32(site.icon());
                session.reply(p, new Wire().i8(7).raw(engines.toByteArray()).toByteArray());
                break;
            }
            case 9: {
                in.readUnsignedShort();
                in.readUnsignedByte();
                String pageUrl = Wire.str(Wire.read16(in));
                in.readUnsignedByte();
                int n = in.readUnsignedShort();
                Wire reply = new Wire().i8(9).str16(pageUrl);
                Wire list = new Wire();
                int found = 0;
                for (int i = 0; i < n; i++) {
                    String url = Wire.str(Wire.read16(in));
                    requests.add("IMAGES " + url);
                    byte[] image = fetchBytes(url, null);
                    if (image != null && image.length > 1 && image[1] != 'P') {
                        // the client takes only PNG in a batch: other images (a chat picture's JPEG) go as PNG
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(ImageIO.read(new ByteArrayInputStream(image)), "png", png);
                        image = png.toByteArray();
                    }
                    if (image != null) {
                        // each image carries a 4-byte size word (width << 16 | height) ahead of its bytes
                        int[] size = WebSite.pngSize(image);
                        list.str16(url).bytes32(new Wire().i16(size[0]).i16(size[1]).raw(image).toByteArray());
                        found++;
                    }
                }
                session.reply(p, reply.i16(found).i8(0).raw(list.toByteArray()).toByteArray());
                break;
            }
            case 10: {
                String pageUrl = Wire.str(Wire.read16(in));
                String audioUrl = Wire.str(Wire.read16(in));
                requests.add("AUDIO " + audioUrl);
                String[] contentType = new String[1];
                byte[] data = fetchBytes(resolve(pageUrl, audioUrl), contentType);
                session.reply(p, new Wire().i8(10).str16(pageUrl).str16(audioUrl).str8(contentType[0]).bytes32(data).toByteArray());
                break;
            }
            case 3:
                requests.add("CANCEL " + Wire.str(Wire.read8(in)));
                break;
            default:
                break;
        }
    }

    /** A page for url: a pseudo-URL's handler, or the fetched http page (GET, or the form/binary posted). */
    private PageDoc load(Session session, String url, String referer, String method, Map<String, String> form, Object[] binary) {
        PseudoUrl handler = null;
        String match = null;
        for (Map.Entry<String, PseudoUrl> e : PSEUDO.entrySet()) {
            int at = url.indexOf(e.getKey());
            if (at >= 0 && (match == null || e.getKey().length() > match.length())) {
                match = e.getKey();
                handler = e.getValue();
                url = url.substring(at);
            }
        }
        try {
            if (handler != null) {
                PageDoc doc = handler.page(session, url, form);
                return doc != null ? doc : errorPage(url, "Nothing here");
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return errorPage(url, "Unknown address");
            }
            site.start();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("X-Stand-in-User", session.user);
            if (referer != null) {
                c.setRequestProperty("Referer", referer);
            }
            if (binary != null) {
                c = (HttpURLConnection) new URL(url + (url.indexOf('?') < 0 ? "?" : "&") + "binary=" + binary[0]).openConnection();
                c.setRequestProperty("X-Stand-in-User", session.user);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                c.getOutputStream().write((byte[]) binary[1]);
            } else if (form != null && "POST".equalsIgnoreCase(method)) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(Wire.utf8(query(form)));
            } else if (form != null) {
                c = (HttpURLConnection) new URL(url + (url.indexOf('?') < 0 ? "?" : "&") + query(form)).openConnection();
                c.setRequestProperty("X-Stand-in-User", session.user);
            }
            int status = c.getResponseCode();
            if (String.valueOf(c.getContentType()).startsWith("image/")) {
                // an image is sent as a page that shows it; the page's address is not the image's (the client
                // fetches no image whose address is its page's)
                String at = c.getURL().toString();
                return new PageDoc(at + "#image", at.substring(at.lastIndexOf('/') + 1)).image(at, null);
            }
            InputStream body = status < 400 ? c.getInputStream() : c.getErrorStream();
            String html = body == null ? "" : new String(readAll(body), StandardCharsets.UTF_8);
            return Html.toPage(c.getURL().toString(), html);
        } catch (IOException e) {
            return errorPage(url, "Cannot open the page: " + e.getMessage());
        }
    }

    private static PageDoc errorPage(String url, String message) {
        return new PageDoc(url, "Error").flags(PageDoc.NO_CACHE).text(message).text(url);
    }

    /** The home screen's server page: links to the user's components (the client's own schemes where it has one). */
    private PageDoc homePage(Session session) {
        return new PageDoc("mohomepage:ShowHome", "Home").flags(PageDoc.NO_CACHE)
                .text("Welcome, " + session.user)
                .link("Web", "moapp:moweb:Home")
                .link("Chat", "moim:ShowAccounts")
                .link("Email", "moemail:ShowEmailList")
                .link("Apps", "moapp:mohomepage:ShowApps");
    }

    /** The apps menu (opens in a tab). */
    private PageDoc appsPage() throws IOException {
        site.start();
        return new PageDoc("moapp:mohomepage:ShowApps", "Apps").flags(PageDoc.NO_CACHE)
                .link("Web", site.url() + "/")
                .link("Site search", site.url() + "/search")
                .link("Page commands", site.url() + "/commands.html")
                .link("Chat accounts", "moim:ShowAccounts")
                .link("Chat rooms", "moapp:mochatroom:ShowRooms")
                .link("Email accounts", "moapp:moemail:ShowAccountList");
    }

    private static String resolve(String pageUrl, String url) {
        try {
            return new URL(new URL(pageUrl), url).toString();
        } catch (IOException e) {
            return url;
        }
    }

    /** The bytes at url (null when it cannot be had); contentType[0] gets its type. */
    private byte[] fetchBytes(String url, String[] contentType) {
        try {
            site.start();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            if (contentType != null) {
                contentType[0] = c.getContentType();
            }
            return readAll(c.getInputStream());
        } catch (IOException e) {
            return null;
        }
    }

    static String query(Map<String, String> form) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (b.length() > 0) {
                b.append('&');
            }
            b.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return b.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Turns the HTML of the stand-in's pages into a page document (the tags the site uses). */
    static final class Html {
        private static final Pattern TOKEN = Pattern.compile("<(/?)([a-zA-Z0-9]+)([^>]*)>|([^<]+)");
        private static final Pattern ATTR = Pattern.compile("([a-zA-Z-]+)\\s*=\\s*\"([^\"]*)\"");

        static PageDoc toPage(String url, String html) {
            Matcher t = Pattern.compile("<title>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(html);
            PageDoc doc = new PageDoc(url, t.find() ? text(t.group(1)) : url);
            Matcher m = TOKEN.matcher(html.replaceAll("(?is)<head>.*</head>", ""));
            StringBuilder line = new StringBuilder();
            String href = null;
            String selectName = null;
            String selectLabel = null;
            List<String[]> options = new ArrayList<String[]>();
            int selected = 0;
            boolean heading = false;
            int forms = 0;
            String[] option = null;
            String formAction = url;
            String formMethod = "GET";
            while (m.find()) {
                if (m.group(4) != null) {
                    String s = text(m.group(4).replaceAll("\\s+", " "));
                    if (option != null) {
                        option[1] += s;
                    } else {
                        line.append(s);
                    }
                    continue;
                }
                boolean end = !m.group(1).isEmpty();
                String tag = m.group(2).toLowerCase();
                Map<String, String> a = attrs(m.group(3));
                if (tag.equals("a") && !end) {
                    flush(doc, line, heading);
                    href = a.get("href");
                } else if (tag.equals("a")) {
                    String s = line.toString().trim();
                    line.setLength(0);
                    doc.link(s.isEmpty() ? href : s, href);
                    href = null;
                } else if (tag.matches("h[1-6]")) {
                    flush(doc, line, heading);
                    heading = !end;
                } else if (tag.matches("p|br|div|li|tr|hr|body") ) {
                    flush(doc, line, heading);
                    if (tag.equals("hr")) {
                        doc.separator();
                    }
                } else if (tag.equals("img")) {
                    flush(doc, line, heading);
                    doc.image(a.get("src"), a.get("alt"));
                } else if (tag.equals("form") && !end) {
                    flush(doc, line, heading);
                    doc.form("f" + (++forms));
                    href = null;
                    formAction = a.getOrDefault("action", url);
                    formMethod = a.getOrDefault("method", "GET").toUpperCase();
                } else if (tag.equals("form")) {
                    flush(doc, line, heading);
                    doc.endForm();
                } else if (tag.equals("label")) {
                    // the label text goes with the next field
                } else if (tag.equals("input")) {
                    String type = a.getOrDefault("type", "text");
                    String label = line.toString().trim();
                    line.setLength(0);
                    String name = a.getOrDefault("name", "");
                    if (type.equals("submit")) {
                        doc.submit(a.getOrDefault("value", "Submit"), formAction, formMethod);
                    } else if (type.equals("hidden")) {
                        doc.hidden(name, a.getOrDefault("value", ""));
                    } else if (type.equals("checkbox")) {
                        doc.checkbox(name, label, a.getOrDefault("value", "on"), a.containsKey("checked"));
                    } else if (type.equals("password")) {
                        doc.password(name, label);
                    } else {
                        doc.field(name, label, a.getOrDefault("value", ""));
                    }
                } else if (tag.equals("select") && !end) {
                    selectLabel = line.toString().trim();
                    line.setLength(0);
                    selectName = a.getOrDefault("name", "");
                    options.clear();
                    selected = 0;
                } else if (tag.equals("option") && !end) {
                    if (a.containsKey("selected")) {
                        selected = options.size();
                    }
                    option = new String[] {a.get("value"), ""};
                    options.add(option);
                } else if (tag.equals("option")) {
                    option = null;
                } else if (tag.equals("select")) {
                    option = null;
                    String[] values = new String[options.size()];
                    String[] titles = new String[options.size()];
                    for (int i = 0; i < values.length; i++) {
                        titles[i] = options.get(i)[1].trim();
                        values[i] = options.get(i)[0] == null ? titles[i] : options.get(i)[0];
                    }
                    doc.choice(selectName, selectLabel, values, titles, selected);
                }
            }
            flush(doc, line, heading);
            return doc;
        }

        private static void flush(PageDoc doc, StringBuilder line, boolean heading) {
            String s = line.toString().trim();
            line.setLength(0);
            if (!s.isEmpty()) {
                if (heading) {
                    doc.heading(s);
                } else {
                    doc.text(s);
                }
            }
        }

        private static Map<String, String> attrs(String s) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            Matcher m = ATTR.matcher(s);
            while (m.find()) {
                map.put(m.group(1).toLowerCase(), text(m.group(2)));
            }
            for (String flag : new String[] {"checked", "selected"}) {
                if (s.matches("(?s).*\\b" + flag + "\\b.*") && !map.containsKey(flag)) {
                    map.put(flag, flag);
                }
            }
            return map;
        }

        private static String text(String s) {
            return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ")
                    .replace("&amp;", "&");
        }
    }
}
