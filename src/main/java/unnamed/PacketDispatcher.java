package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The channel table: hands each received packet to its channel's codec. Over TCP it also runs the
 * reader thread and the keep-alive pings. Channel 18 (picture) replies go to the
 * PictureReplyHandler registered under their request id, while it is open (addHandler,
 * removeHandler).
 */
public final class PacketDispatcher implements Runnable, PayloadCodec {
    private static PacketDispatcher instance;
    private NetworkCommunicator communicator;
    private Hashtable codecs = new Hashtable();
    private Hashtable replyHandlers = new Hashtable();
    private final Vector openHandlers = new Vector();
    private volatile Thread reader;
    private TimerTask pinger;

    public PacketDispatcher(NetworkCommunicator communicator) {
        this.communicator = communicator;
        instance = this;
        addHandler(18, this);
    }

    public static PacketDispatcher getInstance() {
        return instance;
    }

    public final void addHandler(int channel, PayloadCodec codec) {
        this.codecs.put(new Integer(channel), codec);
    }

    public final void removeHandler(int channel, PayloadCodec codec) {
        Integer key = new Integer(channel);
        if (this.codecs.get(key) == codec) {
            this.codecs.remove(key);
        }
    }

    /** The PicturePacket reply to requestId (channel 18) goes to handler. */
    public final void addHandler(String requestId, PictureReplyHandler handler) {
        this.replyHandlers.put(requestId, handler);
    }

    /** handler takes replies while it is open (a chat window): from now until removeHandler. */
    public final void addHandler(PictureReplyHandler handler) {
        if (!this.openHandlers.contains(handler)) {
            this.openHandlers.addElement(handler);
        }
    }

    /** handler is closed: the replies it waits for are dropped. */
    public final void removeHandler(PictureReplyHandler handler) {
        this.openHandlers.removeElement(handler);
        synchronized (this.replyHandlers) {
            Vector keys = new Vector();
            for (Enumeration e = this.replyHandlers.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                if (this.replyHandlers.get(key) == handler) {
                    keys.addElement(key);
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                this.replyHandlers.remove(keys.elementAt(i));
            }
        }
    }

    /** Starts the TCP reader thread and the keep-alive pings. */
    public final synchronized void startup() {
        this.reader = new Thread(this);
        this.reader.start();
        long interval = MORANGE.instance.keepAliveInterval;
        if (interval > 0) {
            this.pinger = new TimerTask() {
                public final void run() {
                    PacketDispatcher.this.communicator.sendPing();
                }
            };
            MORANGE.instance.timer.schedule(this.pinger, interval, interval);
        }
    }

    public final synchronized void shutdown() {
        this.reader = null;
        if (this.pinger != null) {
            this.pinger.cancel();
            this.pinger = null;
        }
    }

    public final void run() {
        Thread self = Thread.currentThread();
        try {
            while (this.reader == self) {
                Envelope envelope = this.communicator.receivePacket();
                if (envelope != null && this.reader == self) {
                    dispatch(envelope);
                }
            }
        } catch (IOException e) {
            MORANGE.logMessage("Reader: " + e);
            // The session is over: the communicator logs in again
            if (this.reader == self) {
                this.communicator.pause();
            }
        }
    }

    public final void dispatch(Envelope envelope) throws IOException {
        int channel = envelope.getInt((byte) 0);
        String requestId = envelope.getString((byte) 0);
        PayloadCodec codec = (PayloadCodec) this.codecs.get(new Integer(channel));
        try {
            if (codec == null) {
                MORANGE.logMessage("No handler for channel " + channel);
            } else {
                codec.storeValue(requestId, codec.readValue(channel, envelope.input));
            }
        } catch (RuntimeException e) {
            MORANGE.logMessage("Dispatch " + channel + ": " + e);
        }
        // What the codec left of this packet
        envelope.input.skip(envelope.input.available());
    }

    public final Message readValue(int type, InputStream inputStream) throws IOException {
        return new PicturePacket().readFrom(inputStream);
    }

    public final void storeValue(String key, Message message) {
        PictureReplyHandler handler = StringUtil.isEmpty(key) ? null : (PictureReplyHandler) this.replyHandlers.remove(key);
        if (handler != null && this.openHandlers.contains(handler)) {
            handler.handleResult((PicturePacket) message);
        }
    }
}
