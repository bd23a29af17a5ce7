// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/** The stand-in's users, one properties file each in <data folder>/users/<name>.properties. */
public final class Users {
    private final File dir;
    private final SecureRandom random = new SecureRandom();

    public Users(File dataDir) {
        dir = new File(dataDir, "users");
        dir.mkdirs();
    }

    /** The account name of a login name: trimmed, lower-cased, without its "@domain". */
    public static String normalize(String loginName) {
        String name = loginName == null ? "" : loginName.trim().toLowerCase(Locale.ROOT);
        int at = name.indexOf('@');
        return at >= 0 ? name.substring(0, at) : name;
    }

    static boolean valid(String name) {
        return name.matches("[a-z0-9_+-][a-z0-9._+-]*");
    }

    private File file(String name) {
        return new File(dir, name + ".properties");
    }

    /** The user of that login name (with or without domain), or null. */
    public synchronized User get(String loginName) {
        String name = normalize(loginName);
        File f = file(name);
        if (!valid(name) || !f.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (IOException e) {
            StubServer.log("cannot read " + f + ": " + e);
            return null;
        }
        p.setProperty("name", name);
        return new User(p);
    }

    /** Adds the user, or sets the password of an existing one; saved at once. */
    public synchronized User add(String loginName, String password) throws IOException {
        String name = normalize(loginName);
        if (!valid(name)) {
            throw new IOException("bad user name: " + loginName);
        }
        User u = get(name);
        if (u == null) {
            u = new User(new Properties());
            u.set("name", name);
            u.setBanned(false);
            u.set("guest", "false");
        }
        u.setPassword(password);
        save(u);
        return u;
    }

    public synchronized void save(User u) throws IOException {
        File f = file(u.name());
        File tmp = new File(dir, u.name() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            u.props.store(out, "stand-in server user");
        }
        if (!tmp.renameTo(f)) {
            f.delete();
            if (!tmp.renameTo(f)) {
                throw new IOException("cannot write " + f);
            }
        }
    }

    public synchronized List<String> names() {
        List<String> names = new ArrayList<String>();
        String[] files = dir.list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].endsWith(".properties")) {
                names.add(files[i].substring(0, files[i].length() - ".properties".length()));
            }
        }
        return names;
    }

    /** A new guest account <prefix><n> (n one past the highest used) with a random password. */
    public synchronized User newGuest(String prefix) throws IOException {
        int n = 0;
        for (String name : names()) {
            if (name.startsWith(prefix) && name.substring(prefix.length()).matches("[0-9]{1,9}")) {
                n = Math.max(n, Integer.parseInt(name.substring(prefix.length())));
            }
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        User u = add(prefix + (n + 1), password.toString());
        u.set("guest", "true");
        save(u);
        return u;
    }
}
