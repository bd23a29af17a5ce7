// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * One logged-in client: over TCP (packets written at once) or over the HTTP transport (queued until the next
 * poll). Until the client's first packet after login, everything sent is held back.
 */
public final class Session {
    private final StubServer server;
    /** The account name (lower case, without domain). */
    public final String user;
    /** The name the client logged in with (as the login block has it: lower case, with its domain if given). */
    public final String login;
    private final Socket socket;
    private final OutputStream out;
    final String cookie;
    private final List<byte[]> held = new ArrayList<byte[]>();
    private final List<byte[]> outbox = new ArrayList<byte[]>();
    private boolean ready;
    private volatile boolean open = true;
    volatile long lastSeen = System.currentTimeMillis();

    Session(StubServer server, String user, String login, Socket socket, OutputStream out, String cookie) {
        this.server = server;
        this.user = user;
        this.login = login;
        this.socket = socket;
        this.out = out;
        this.cookie = cookie;
    }

    public StubServer server() {
        return server;
    }

    public boolean isHttp() {
        return socket == null;
    }

    public boolean isOpen() {
        return open;
    }

    /** Answers request (same channel and id). */
    public void reply(Packet request, byte[] payload) {
        send(Packet.reply(request, payload));
    }

    /** Pushes an unrequested packet (empty id) on channel. */
    public void push(int channel, byte[] payload) {
        send(new Packet(channel, 0, "", payload));
    }

    public synchronized void send(Packet p) {
        if (!open) {
            StubServer.log(user + ": session closed, dropped " + p);
            return;
        }
        deliver(p.toBytes());
    }

    private void deliver(byte[] envelope) {
        if (!ready) {
            held.add(envelope);
        } else if (socket == null) {
            outbox.add(envelope);
        } else {
            try {
                StubServer.writeFrame(out, envelope);
            } catch (IOException e) {
                StubServer.log(user + ": write failed: " + e);
                close();
            }
        }
    }

    /** The client has sent its first packet after login: what was held goes out. */
    synchronized void markReady() {
        lastSeen = System.currentTimeMillis();
        if (!ready) {
            ready = true;
            for (byte[] b : held) {
                deliver(b);
            }
            held.clear();
        }
    }

    /** HTTP: the queued frames (int32 length + envelope each), emptying the queue. */
    synchronized byte[] drain() throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (byte[] b : outbox) {
            StubServer.writeFrame(frames, b);
        }
        outbox.clear();
        return frames.toByteArray();
    }

    /** Ends the session (the TCP connection is closed). */
    public void close() {
        open = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        server.ended(this);
    }

    public String toString() {
        return user + (socket == null ? " (http)" : " (tcp)");
    }
}
