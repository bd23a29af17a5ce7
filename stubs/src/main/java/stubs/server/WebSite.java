// Stand-in for the web the product's server would fetch, which can't be had here: a small site on loopback.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * The stand-in's own small web site on port {@link WebPart#SITE_PORT} of the bind address: pages with links and
 * an image, a form and its result, a search over its pages, page commands, an upload target, and the
 * registration page (/register) whose form makes a stand-in user.
 */
public final class WebSite {
    private static final String[][] PAGES = {
        {"/", "Stand-in site", "<h1>Stand-in site</h1><p>Welcome to the stand-in web.</p>"
            + "<p><a href=\"about.html\">About this site</a></p><p><a href=\"/form.html\">A form</a></p>"
            + "<p><a href=\"/commands.html\">Page commands</a></p><p><a href=\"/contact.html\">Contact</a></p>"
            + "<p><a href=\"/slow.html\">A slow page</a></p>"
            + "<p><img src=\"/logo.png\" alt=\"Logo\"></p>"},
        {"/about.html", "About", "<h1>About</h1><p>A small site of the stand-in server, on loopback.</p>"
            + "<p>Orange trees grow in warm places.</p><p><img src=\"/photo.png\" alt=\"A photo\"></p><p><a href=\"/\">Home</a></p>"},
        {"/contact.html", "Contact", "<p>Write to us: <a href=\"mailto:webmaster@example.com\">webmaster</a></p>"
            + "<p><a href=\"/about.html\">About</a></p>"},
        {"/form.html", "A form", "<h1>Order</h1><form action=\"/result\" method=\"post\">"
            + "Name <input type=\"text\" name=\"name\" value=\"\"><br>"
            + "Fruit <select name=\"fruit\"><option value=\"apple\">Apple</option><option value=\"orange\" selected>Orange"
            + "</option><option value=\"pear\">Pear</option></select><br>"
            + "Gift wrap <input type=\"checkbox\" name=\"gift\" value=\"yes\"><br>"
            + "<input type=\"submit\" value=\"Order\"></form>"},
        {"/commands.html", "Page commands", "<p><a href=\"snapshot?url=/upload\">Take a snapshot</a></p>"
            + "<p><a href=\"recordAudio?url=/upload\">Record audio</a></p>"
            + "<p><a href=\"playAudio?url=/tone.wav\">Play a tone</a></p>"
            + "<p><a href=\"viewImage?url=/logo.png\">View the logo</a></p>"
            + "<p><a href=\"openUrl?url={site}/about.html\">Open About in a tab</a></p>"
            + "<p><a href=\"uploadContacts?url=/upload\">Upload contacts</a></p>"},
    };

    private static final Map<String, WebSite> SITES = new java.util.HashMap<String, WebSite>();
    private volatile StubServer server;
    private HttpServer http;
    /** What was posted to /upload and /result: "name: n bytes" or the form's pairs. */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    private WebSite(StubServer server) {
        this.server = server;
    }

    /** The site on server's bind address (one per address in a JVM; it serves the newest server's users). */
    static synchronized WebSite of(StubServer server) {
        WebSite site = SITES.get(server.bindAddress());
        if (site == null) {
            site = new WebSite(server);
            SITES.put(server.bindAddress(), site);
        }
        site.server = server;
        site.received.clear();
        return site;
    }

    /** The site's root URL, without the trailing '/'. */
    public String url() {
        return "http://" + server.bindAddress() + ":" + WebPart.SITE_PORT;
    }

    synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(server.bindAddress()), WebPart.SITE_PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in site");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (IOException | RuntimeException e) {
                StubServer.log("site " + ex.getRequestURI() + ": " + e);
                throw e;
            } finally {
                ex.close();
            }
        });
        http.start();
        StubServer.log("site on " + url());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        byte[] body = WebPart.readAll(ex.getRequestBody());
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (post && !"application/octet-stream".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
            q.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        for (String[] page : PAGES) {
            if (page[0].equals(path)) {
                html(ex, page[1], page[2].replace("{site}", url()));
                return;
            }
        }
        if (path.equals("/slow.html")) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            html(ex, "Slow page", "<p>This page took a while.</p>");
        } else if (path.equals("/logo.png")) {
            send(ex, 200, "image/png", icon());
        } else if (path.equals("/photo.png")) {
            send(ex, 200, "image/png", png(64, 40, new Color(40, 90, 200)));
        } else if (path.equals("/tone.wav")) {
            send(ex, 200, "audio/x-wav", tone());
        } else if (path.equals("/result")) {
            received.add(WebPart.query(q));
            html(ex, "Order received", "<h1>Thank you</h1><p>Name: " + esc(q.get("name")) + "</p><p>Fruit: "
                    + esc(q.get("fruit")) + "</p><p>Gift wrap: " + (q.containsKey("gift") ? esc(q.get("gift")) : "no")
                    + "</p><p><a href=\"/form.html\">Order again</a></p>");
        } else if (path.equals("/upload")) {
            String what = q.containsKey("binary") ? q.get("binary") + ": " + body.length + " bytes" : WebPart.query(q);
            received.add(what);
            html(ex, "Uploaded", "<p>Received " + esc(what) + "</p><p><a href=\"/commands.html\">Page commands</a></p>");
        } else if (path.equals("/search")) {
            search(ex, q.getOrDefault("q", ""), q.containsKey("titles"));
        } else if (path.equals("/register") && !post) {
            html(ex, "Register", "<h1>Register</h1><form action=\"/register\" method=\"post\">"
                    + "<input type=\"hidden\" name=\"lang\" value=\"" + esc(q.get("lang")) + "\">"
                    + "Username <input type=\"text\" name=\"username\" value=\"\"><br>"
                    + "Password <input type=\"password\" name=\"password\" value=\"\"><br>"
                    + "<input type=\"submit\" value=\"Register\"></form>");
        } else if (path.equals("/register")) {
            register(ex, q.getOrDefault("username", ""), q.getOrDefault("password", ""));
        } else {
            send(ex, 404, "text/html", utf8("<html><head><title>Not found</title></head><body><p>No page "
                    + esc(path) + "</p></body></html>"));
        }
    }

    private void register(HttpExchange ex, String name, String password) throws IOException {
        String user = Users.normalize(name);
        String error = !Users.valid(user) ? "Please choose a username (letters and digits)."
                : password.length() < 4 ? "Please choose a password of 4 or more characters."
                : server.users().get(user) != null ? "The username " + user + " is taken." : null;
        if (error != null) {
            html(ex, "Register", "<p>" + esc(error) + "</p><p><a href=\"/register\">Try again</a></p>");
            return;
        }
        server.users().add(user, password);
        StubServer.log("registered " + user);
        html(ex, "Registered", "<h1>Welcome</h1><p>Account " + esc(user) + " is ready. Log in with it now.</p>");
    }

    private void search(HttpExchange ex, String words, boolean titlesOnly) throws IOException {
        StringBuilder b = new StringBuilder("<h1>Search</h1><form action=\"/search\" method=\"get\">Words "
                + "<input type=\"text\" name=\"q\" value=\"" + esc(words) + "\"><input type=\"submit\" value=\"Search\"></form>");
        if (!words.trim().isEmpty()) {
            int hits = 0;
            for (String[] page : PAGES) {
                String text = (page[1] + " " + (titlesOnly ? "" : page[2].replaceAll("<[^>]*>", " "))).toLowerCase();
                boolean all = true;
                for (String w : words.toLowerCase().trim().split("\\s+")) {
                    all &= text.contains(w);
                }
                if (all) {
                    b.append("<p><a href=\"").append(page[0]).append("\">").append(esc(page[1])).append("</a></p>");
                    hits++;
                }
            }
            b.append("<p>").append(hits).append(" pages found for ").append(esc(words)).append("</p>");
        }
        html(ex, "Search", b.toString());
    }

    /** The site's logo and the search engines' icon: a small PNG. */
    byte[] icon() {
        return png(48, 32, new Color(255, 140, 0));
    }

    private static byte[] png(int w, int h, Color color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 8, h * 3 / 4, h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Width and height of a PNG (from its IHDR), or 0, 0. */
    static int[] pngSize(byte[] png) {
        if (png.length < 24 || png[1] != 'P') {
            return new int[] {0, 0};
        }
        return new int[] {(png[16] & 0xff) << 24 | (png[17] & 0xff) << 16 | (png[18] & 0xff) << 8 | (png[19] & 0xff),
            (png[20] & 0xff) << 24 | (png[21] & 0xff) << 16 | (png[22] & 0xff) << 8 | (png[23] & 0xff)};
    }

    /** A short 8 kHz 8-bit mono WAV tone. */
    private static byte[] tone() {
        int n = 4000;
        Wire w = new Wire();
        w.raw(utf8("RIFF")).raw(le(36 + n)).raw(utf8("WAVEfmt ")).raw(le(16)).raw(new byte[] {1, 0, 1, 0})
                .raw(le(8000)).raw(le(8000)).raw(new byte[] {1, 0, 8, 0}).raw(utf8("data")).raw(le(n));
        for (int i = 0; i < n; i++) {
            w.i8(128 + (int) (60 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        return w.toByteArray();
    }

    private static byte[] le(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", utf8("<html><head><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return map;
    }
}
