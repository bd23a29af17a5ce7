// Stand-in for the product's server, which can't be had; it can't reach users' own computers, only folders of this machine.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Files (FileCommand on channel 6): each user's MoSpace is the folder files/USER of the data folder. User keys:
 * files.computer = folders of this machine shown as that user's "Your computer" roots (';' between them);
 * files.quota = MoSpace size in bytes (default 1000000); files.shares = lines "user|MoSpace/path" the user shared (ln).
 * Paths on the wire: "MoSpace[/...]" in the owner's MoSpace, or "PC:" + an absolute path under a computer folder (the
 * client tells "Your computer" roots by a ':' or '/' past their first character).
 */
public final class FilesPart implements ChannelHandler {
    public static final int CHANNEL = 6;
    static final String MOSPACE = "MoSpace", PC = "PC:";
    private static final int DONE = 0, INVALID = 1, NOT_FOUND = 2, DENIED = 3, FAILED = 4;
    private final StubServer server;

    public FilesPart(StubServer server) {
        this.server = server;
    }

    /** The user's MoSpace folder (made when missing). */
    public File mospace(String user) {
        File dir = new File(server.dataDir(), "files/" + Users.normalize(user));
        dir.mkdirs();
        return dir;
    }

    public void handle(Session session, Packet packet) throws IOException {
        DataInputStream in = packet.in();
        String command = Wire.str(Wire.read8(in));
        List<String> args = new ArrayList<String>();
        while (in.available() > 0) {
            args.add(Wire.str(Wire.read16(in)));
        }
        String user = session.user;
        Wire out = new Wire().str8(command);
        if ("ls -root".equals(command)) {
            out.i8(0);
            roots(user, session.login, out);
        } else if ("ls".equals(command) && args.size() >= 2) {
            out.i8(0);
            File dir = resolve(user, args.get(0), args.get(1));
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File f : children) {
                    out.str8(args.get(0)).i8(f.isDirectory() ? 1 : 0).i32((int) (f.lastModified() / 1000))
                            .i32((int) f.length()).str16(f.getName()).str8(args.get(1));
                }
            }
        } else if (command.startsWith("get") && args.size() >= 3) {
            get(user, command, args, out);
        } else if ("ln".equals(command) && args.size() >= 4) {
            out.i8(link(user, args));
        } else if ("quota".equals(command)) {
            long total = quota(user);
            long[] used = usage(mospace(user));
            out.i32((int) total).i32((int) used[0]).i32((int) used[1]).i32((int) Math.max(0, total - used[0]));
        } else {
            StubServer.log(session + ": files: unknown request " + command + " " + args);
            return;
        }
        session.reply(packet, out.toByteArray());
    }

    /** ls -root: (scope, folder, owner, name) for MoSpace, each computer folder, and each folder shared with user;
     * the user's own roots name the login name (the client marks as its own the roots named as it logged in). */
    private void roots(String user, String login, Wire out) throws IOException {
        out.str8(MOSPACE).str8(login).str8("").str16(null);
        for (File f : computer(user)) {
            out.str8(PC + f.getAbsolutePath()).str8(login).str8("").str16(f.getName());
        }
        for (String other : server.users().names()) {
            for (String path : shares(other, user)) {
                out.str8(path).str8(other).str8(other).str16(path.substring(path.lastIndexOf('/') + 1));
            }
        }
    }

    /** getPartial [-c] (path, owner, name, offset, length) and get -c (path, owner, name): status, gzip flag, data. */
    private void get(String user, String command, List<String> args, Wire out) throws IOException {
        File dir = resolve(user, args.get(0), args.get(1));
        File f = dir == null ? null : new File(dir, args.get(2));
        if (f == null || args.get(2).contains("/") || args.get(2).equals("..")) {
            out.i8(DENIED);
        } else if (!f.exists()) {
            out.i8(NOT_FOUND);
        } else if (!f.isFile()) {
            out.i8(INVALID);
        } else {
            byte[] data;
            try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
                long offset = command.startsWith("getPartial") && args.size() >= 4 ? Long.parseLong(args.get(3)) : 0;
                long length = command.startsWith("getPartial") && args.size() >= 5 ? Long.parseLong(args.get(4)) : file.length();
                data = new byte[(int) Math.max(0, Math.min(length, file.length() - offset))];
                file.seek(offset);
                file.readFully(data);
            } catch (IOException | NumberFormatException e) {
                StubServer.log("files: " + f + ": " + e);
                out.i8(FAILED);
                return;
            }
            out.i8(DONE);
            if (command.endsWith(" -c")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(data);
                }
                out.i8(1).raw(zipped.toByteArray());
            } else {
                out.i8(0).raw(data);
            }
        }
    }

    /** ln (path, owner, name, user): shares a folder of the sender's own MoSpace with user. */
    private int link(String user, List<String> args) throws IOException {
        String path = args.get(0) + "/" + args.get(2);
        User target = server.users().get(args.get(3));
        File dir = resolve(user, args.get(0), args.get(1));
        if (!isOwn(user, args.get(1)) || dir == null) {
            return DENIED;
        }
        if (target == null || !new File(dir, args.get(2)).isDirectory()) {
            return NOT_FOUND;
        }
        if (!path.startsWith(MOSPACE + "/") || args.get(2).contains("/") || args.get(2).equals("..")) {
            return INVALID;
        }
        User u = server.users().get(user);
        if (!shares(user, target.name()).contains(path)) {
            String list = u.get("files.shares");
            u.set("files.shares", (list == null ? "" : list + "\n") + target.name() + "|" + path);
            server.users().save(u);
        }
        return DONE;
    }

    /** The folder at path for user, reading owner's space ("." = user's own); null when user may not read it. */
    private File resolve(String user, String path, String owner) throws IOException {
        if (("/" + path + "/").contains("/../")) {
            return null;
        }
        String who = isOwn(user, owner) ? user : Users.normalize(owner);
        if (path.equals(MOSPACE) || path.startsWith(MOSPACE + "/")) {
            if (!who.equals(user)) {
                boolean shared = false;
                for (String s : shares(who, user)) {
                    shared |= path.equals(s) || path.startsWith(s + "/");
                }
                if (!shared) {
                    return null;
                }
            }
            return new File(mospace(who), path.substring(MOSPACE.length()));
        }
        if (who.equals(user) && path.startsWith(PC)) {
            for (File f : computer(user)) {
                String root = PC + f.getAbsolutePath();
                if (path.equals(root) || path.startsWith(root + "/")) {
                    return new File(path.substring(PC.length()));
                }
            }
        }
        return null;
    }

    private static boolean isOwn(String user, String owner) {
        return ".".equals(owner) || Users.normalize(owner).equals(user);
    }

    private List<File> computer(String user) {
        List<File> list = new ArrayList<File>();
        User u = server.users().get(user);
        String folders = u == null ? null : u.get("files.computer");
        for (String s : folders == null ? new String[0] : folders.split(";")) {
            if (!s.trim().isEmpty()) {
                list.add(new File(s.trim()).getAbsoluteFile());
            }
        }
        return list;
    }

    /** The MoSpace paths owner has shared with user. */
    private List<String> shares(String owner, String user) {
        List<String> list = new ArrayList<String>();
        User u = server.users().get(owner);
        String lines = u == null ? null : u.get("files.shares");
        for (String line : lines == null ? new String[0] : lines.split("\n")) {
            int bar = line.indexOf('|');
            if (bar > 0 && line.substring(0, bar).equals(user)) {
                list.add(line.substring(bar + 1));
            }
        }
        return list;
    }

    private long quota(String user) {
        User u = server.users().get(user);
        String q = u == null ? null : u.get("files.quota");
        return q == null ? 1000000 : Long.parseLong(q);
    }

    /** Bytes and files under dir. */
    private static long[] usage(File dir) throws IOException {
        long[] sum = new long[2];
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                long[] sub = usage(children[i]);
                sum[0] += sub[0];
                sum[1] += sub[1];
            } else {
                sum[0] += Files.size(children[i].toPath());
                sum[1]++;
            }
        }
        return sum;
    }
}
