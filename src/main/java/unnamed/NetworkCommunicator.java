/*
 * Runs the client's network session over either a raw socket (TCP, optionally SSL) or HTTP POST
 * polling. Outgoing packets are queued in outQueue by sendOrStore and written by a background
 * thread started with start(). When offline, packets are kept in a per-user PendingStore and
 * resent after the next successful login. run() performs login() first, then loops runSocketLoop
 * or runHttpLoop until the link drops, and tries to log in again up to three times before
 * reporting failure. On HTTP every poll opens a fresh connection and carries the queued packets
 * plus a ping; a session cookie header tracks the server session, and a changed cookie ends the
 * loop.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public final class NetworkCommunicator implements Runnable, CommandHandler {
    /**
     * The state field takes one of these three values; CONNECTING is set only while login() or
     * reloginForError() runs, and CONNECTED only by a successful doLogin.
     */
    private static final int NOT_CONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int CONNECTING = 2;
    /**
     * running keeps the thread alive across sessions; active ends only the current session loop,
     * so pause() can force a relogin without stopping the thread.
     */
    public volatile boolean running = false;
    public volatile boolean active = false;
    /**
     * Holds already-serialized packets as byte arrays; it is also the monitor that send loops wait
     * on and that producers notify.
     */
    public Vector outQueue;
    public Thread thread;
    public Connection connection;
    public SendStream sendStream;
    public ReceiveStream receiveStream;
    public PacketDispatcher dispatcher;
    public int state;
    private static final byte CONNECTION_TYPE_HTTP = 1;
    private static final byte CONNECTION_TYPE_TCP = 2;
    /**
     * Totals from connections already closed; closeConnection adds each stream's counter here
     * before dropping it, so the getters report a running sum.
     */
    public int sentBytes;
    public int receivedBytes;
    public MORANGE app;
    private String username;
    private String password;
    private String serverHost;
    private static final String KEY_CONNECTION_TYPE = "CONNECTION_TYPE";
    /**
     * Serialized once and reused: sent as a keep-alive on TCP and appended to every HTTP request
     * so the server always has something to answer.
     */
    public static final byte[] pingPacket = new Envelope(1, new PacketPayload("P".getBytes())).toBytes();
    /**
     * Code 2 is TCP and 1 is HTTP; the constructor replaces this with the saved setting.
     */
    public byte connectionType = 2;
    /**
     * HTTP session value taken from the Set-mrgkie response header and sent back in the mrgkie
     * request header.
     */
    public String cookie;
    /**
     * After the first successful HTTP open this is serverHost plus port 8080, but readHttpResponse
     * overwrites it with the Host header a response returns.
     */
    private String onlineHost;
    /**
     * Poll interval for the HTTP loop: activeWait (2000 ms) while any caller holds acquireBusy,
     * otherwise defaultWait (30000 ms).
     */
    private volatile long currentWait = defaultWait;
    public static String wapProxy = MORANGE.instance.getAppProperty("WAPProxy");
    private static long activeWait = 2000;
    private static long defaultWait = 30000;
    /**
     * Objects parked under a request id by sendRequest and handed back once by takeAttachment.
     */
    private Hashtable attachments = new Hashtable();
    /**
     * Count of acquireBusy calls not yet released, guarded by busyLock.
     */
    private int busyCount = 0;
    private Object busyLock = new Object();
    public Object sendLock = new Object();

    public NetworkCommunicator(MORANGE app) {
        this.dispatcher = null;
        this.app = app;
        this.state = NOT_CONNECTED;
        this.dispatcher = new PacketDispatcher(this);
        this.outQueue = new Vector();
        // A missing setting falls back to "2", so a new install uses TCP.
        this.connectionType = Byte.parseByte(ConfigStore.loadWithDefault(KEY_CONNECTION_TYPE, String.valueOf((int) CONNECTION_TYPE_TCP)));
    }

    public final byte getConnectionType() {
        // wapOnly overrides the saved choice, forcing HTTP whatever connectionType holds.
        if (MORANGE.instance.wapOnly) {
            return CONNECTION_TYPE_HTTP;
        }
        return this.connectionType;
    }

    private boolean isLoggingIn() {
        if (this.state == CONNECTING) {
            return true;
        }
        return false;
    }

    public final int getSentBytes() {
        // Closed connections are already folded into sentBytes, so adding the live stream's
        // counter gives the total without counting twice.
        return this.sentBytes + (this.sendStream == null ? 0 : this.sendStream.bytesWritten);
    }

    public final int getReceivedBytes() {
        return this.receivedBytes + (this.receiveStream == null ? 0 : this.receiveStream.bytesRead);
    }

    public final void setListener(InputHandler listener) {
        if (this.receiveStream != null) {
            this.receiveStream.listener = listener;
        }
    }

    /**
     * Builds the setting choice with Internet at index 0 and WAP at index 1, matching the order of
     * getConnectionTypeCodes so selectedIndex maps straight to a code.
     */
    public static ChoiceItem createConnectionTypeChoice(MessageListScreen messageListScreen) {
        String[] choices = {Localizer.translate("Internet"), Localizer.translate("WAP")};
        ChoiceItem choiceItem = new ChoiceItem(messageListScreen, Localizer.translate("Connection type"), null, choices, null, 0);
        switch (Byte.parseByte(ConfigStore.loadWithDefault(KEY_CONNECTION_TYPE, String.valueOf((int) CONNECTION_TYPE_TCP)))) {
            // A stored 1 (HTTP) selects the WAP entry; any other stored value, including 2,
            // selects Internet.
            case 1:
                choiceItem.selectIndex(choices.length > 1 ? 1 : 0);
                break;
            default:
                choiceItem.selectIndex(0);
                break;
        }
        return choiceItem;
    }

    private static byte[] getConnectionTypeCodes() {
        // Index order is the contract with the choice item: index 0 gives TCP (2) and index 1
        // gives HTTP (1).
        return new byte[]{CONNECTION_TYPE_TCP, CONNECTION_TYPE_HTTP};
    }

    public final void setConnectionType(ChoiceItem choiceItem) {
        this.connectionType = getConnectionTypeCodes()[choiceItem.selectedIndex];
        ConfigStore.save(KEY_CONNECTION_TYPE, String.valueOf((int) this.connectionType));
    }

    /**
     * Saves the chosen code but leaves connectionType as it is, returning true when the saved code
     * differs from the one in use, e.g. current 2 and WAP chosen (1) gives true.
     */
    public final boolean changeConnectionType(ChoiceItem choiceItem) {
        byte selected = getConnectionTypeCodes()[choiceItem.selectedIndex];
        byte current = this.connectionType;
        ConfigStore.save(KEY_CONNECTION_TYPE, String.valueOf((int) selected));
        if (selected != current) {
            return true;
        }
        return false;
    }

    public final String getProxy() {
        // A proxy is used only for HTTP and only when the WAPProxy application property is set;
        // otherwise null means a direct connection.
        if (getConnectionType() != CONNECTION_TYPE_HTTP || StringUtil.isEmpty(wapProxy)) {
            return null;
        }
        return wapProxy;
    }

    public final void discardInput() throws IOException {
        if (this.receiveStream != null) {
            // Drops whatever the current packet left unread so the next hasPacket starts on a
            // packet boundary.
            this.receiveStream.skip(this.receiveStream.available());
        }
    }

    public final void putAttachment(String key, Object attachment) {
        // Empty keys and null attachments are ignored, so a request without an attachment stores
        // nothing.
        if (!StringUtil.isEmpty(key) && attachment != null) {
            this.attachments.put(key, attachment);
        }
    }

    /**
     * Builds an envelope with the request id as string field 0 and the protocol id as int field 0,
     * chains the payload behind it, and hands the bytes to sendOrStore with the caller's send
     * mode.
     */
    public final void sendRequest(String requestId, int protocolId, int sendMode, Payload payload, Object attachment) {
        putAttachment(requestId, attachment);
        Envelope envelope = new Envelope();
        envelope.setString((byte) 0, requestId);
        envelope.setInt((byte) 0, protocolId);
        envelope.next = payload;
        sendOrStore(envelope.toBytes(), sendMode);
    }

    private void sendPacket(Envelope envelope, int sendMode) {
        sendOrStore(envelope.toBytes(), sendMode);
    }

    private void sendPacket(Envelope envelope) {
        sendPacket(envelope, 0);
    }

    /**
     * remove makes each attachment retrievable once; a second call with the same key gives null.
     */
    public final Object takeAttachment(String key) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }
        return this.attachments.remove(key);
    }

    /**
     * Writes the queue from its head until empty, taking each packet under the queue lock but
     * writing outside it so producers are not blocked during network I/O.
     */
    private void sendQueued(Vector queue) throws IOException {
        while (true) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return;
                }
            }
            byte[] packet = null;
            synchronized (queue) {
                packet = (byte[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                writeBytes(packet);
            } catch (IOException e) {
                // A failed packet goes back to the head so order is kept and it is the first one
                // tried on the next connection; the exception still propagates to end the loop.
                synchronized (queue) {
                    queue.insertElementAt(packet, 0);
                    throw e;
                }
            }
        }
    }

    /**
     * Returns true only when the packet was queued for sending; false covers null input and every
     * offline case, including one where the packet was stored.
     */
    private boolean sendOrStore(byte[] packet, int sendMode) {
        if (packet == null) {
            return false;
        }
        if (this.state != CONNECTED) {
            // Mode 1 and 2 keep the packet for later while offline
            if (sendMode == 1 || sendMode == 2) {
                PendingStore pendingStore = new PendingStore(this.app.username);
                try {
                    int id = pendingStore.save(packet);
                    this.app.logger.log(new StringBuffer().append("Offline. Saved at ").append(id).toString());
                } catch (Exception e) {
                    this.app.logger.log(new StringBuffer().append("Offline. Not saved: ").append(e).toString());
                }
            }
            // Mode 2 also starts a stored-credentials login, unless a login is already running, so
            // the saved packet can be flushed soon.
            if (sendMode == 2 && !isLoggingIn()) {
                this.app.loginStored();
            }
            return false;
        }
        // notifyAll wakes a send loop blocked in wait on the empty queue.
        synchronized (this.outQueue) {
            this.outQueue.addElement(packet);
            this.outQueue.notifyAll();
        }
        return true;
    }

    /**
     * Opens the input stream lazily on first use; for HTTP the reader is given the response
     * Content-Length so it knows where the body ends.
     */
    public final Envelope receivePacket() throws IOException {
        InputStream inputStream = null;
        if (this.receiveStream == null) {
            if (this.connection instanceof HttpConnection) {
                HttpConnection httpConnection = (HttpConnection) this.connection;
                inputStream = httpConnection.openInputStream();
                this.receiveStream = new HttpReceiveStream(inputStream, (int) httpConnection.getLength());
            } else {
                this.receiveStream = new ReceiveStream(((StreamConnection) this.connection).openInputStream());
            }
        }
        if (this.receiveStream.hasPacket()) {
            this.receiveStream.beginPacket();
            int available = this.receiveStream.available();
            // A packet shorter than 13 bytes is thrown away with the rest of the input and
            // reported as null, the same result as no packet.
            if (available < 13) {
                discardInput();
                MORANGE.instance.logger.log(new StringBuffer().append("Invalid data: ").append(available).toString());
                return null;
            }
            if (available > 14) {
                MORANGE.instance.logger.log(new StringBuffer().append(">> ").append(available).append(" bytes.").toString());
            }
            // Anything over 5,000,000 bytes aborts the connection with an IOException; for HTTP
            // the remaining raw body is logged first.
            if (available > 5000000) {
                if (inputStream != null) {
                    MORANGE.instance.logger.logLine(new StringBuffer().append("Dump: ").append(StringUtil.fromBytes(CommonUtils.readAllBytes(inputStream))).toString(), true);
                }
                throw new IOException("!!!Invalid packet!!!");
            }
            return new Envelope(this.receiveStream);
        }
        return null;
    }

    /**
     * Replays packets saved while offline, in the order getIds returns them. A record that fails
     * to load is deleted; any other is queued with mode 0 and deleted. Callers run this only after
     * a successful login, where doLogin has set state to CONNECTED, so mode 0 reaches the queue.
     */
    private void sendPendingData(String user) {
        PendingStore pendingStore = new PendingStore(user);
        if (pendingStore.open()) {
            int[] ids = pendingStore.getIds();
            if (ids != null) {
                int length = ids.length;
                for (int i = 0; i < length; i++) {
                    int id = ids[i];
                    byte[] data = pendingStore.load(id);
                    if (data == null) {
                        pendingStore.delete(id);
                    } else {
                        this.app.logger.log(new StringBuffer().append("Sending pending data ").append(id).toString());
                        sendOrStore(data, 0);
                        pendingStore.delete(id);
                    }
                }
            }
            pendingStore.close();
        }
    }

    public final void sendHeartbeat() {
        if (getConnectionType() == CONNECTION_TYPE_TCP) {
            // Only TCP keeps a persistent link that needs heartbeats; on HTTP the polling itself
            // serves that purpose.
            sendPacket(new Envelope(5, null));
        }
    }

    private byte tryLogin(String user, String pass) throws Exception {
        try {
            return doLogin(user, pass);
        } catch (Exception e) {
            // Closed on either transport, so a retry opens its streams on the new connection
            closeConnection();
            throw e;
        }
    }

    /**
     * Sends a login packet and waits for the verdict. The 128-byte block holds the password
     * (encoded when passwordSet, else raw and 16 bytes long), an int giving which form was used (1
     * encoded, 2 plain), four zero bytes and the username, zero-filled to the end. Returns 0 on
     * success, 1 for a non-200 HTTP reply, 2 bad credentials, 3 maintenance, 5 too many clients, 6
     * banned, and 4 when no verdict came within 120 seconds.
     */
    private byte doLogin(String user, String pass) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i2;
        if (this.app.passwordSet) {
            byteArrayOutputStream.write(new CredentialEncoder().encode(pass));
            i2 = 1;
        } else {
            // Plain password, cut or zero-padded to 16 bytes
            String str3 = pass.length() > 16 ? pass.substring(0, 16) : pass;
            byte[] bytes = str3.getBytes();
            byteArrayOutputStream.write(str3.getBytes());
            // E.g. a 6-byte password gets 10 zero bytes so the int that follows always starts at
            // offset 16.
            for (int i3 = 0; i3 < 16 - bytes.length; i3++) {
                byteArrayOutputStream.write(0);
            }
            i2 = 2;
        }
        CommonUtils.writeInt(byteArrayOutputStream, i2);
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(user.getBytes());
        byte[] loginBlock = new byte[128];
        byte[] written = CommonUtils.toByteArrayAndClose(byteArrayOutputStream);
        System.arraycopy(written, 0, loginBlock, 0, written.length);
        byte[] bytes = new Envelope(3, new PacketPayload(loginBlock)).toBytes();
        if (getConnectionType() == CONNECTION_TYPE_HTTP) {
            ((HttpConnection) this.connection).setRequestProperty("Content-Length", String.valueOf(4 + bytes.length));
        }
        writeBytes(bytes);
        if (getConnectionType() == CONNECTION_TYPE_HTTP) {
            int httpResponse = readHttpResponse((HttpConnection) this.connection);
            if (httpResponse != 200) {
                MORANGE.instance.logger.logLine(new StringBuffer().append("Login failed: ").append(httpResponse).toString(), true);
                closeConnection();
                return 1;
            }
        }
        int result = 4;
        long startTime = System.currentTimeMillis();
        // Polls about once a second for up to 120000 ms; for the first packet read, the loop
        // breaks on any known code, and an unknown code keeps waiting.
        while (System.currentTimeMillis() - startTime <= 120000) {
            Envelope envelope = receivePacket();
            if (envelope != null) {
                InputStream inputStream = envelope.input;
                int code = CommonUtils.readInt(inputStream);
                // The reply carries six ints: the code, then loginState and mode, which are stored
                // on the app, then three ints that are read only to consume them.
                this.app.loginState = CommonUtils.readInt(inputStream);
                this.app.mode = CommonUtils.readInt(inputStream);
                CommonUtils.readInt(inputStream);
                CommonUtils.readInt(inputStream);
                CommonUtils.readInt(inputStream);
                // Mode bit 2 or code 4 counts as banned and wins over every other code.
                if ((this.app.mode & 2) != 0 || code == 4) {
                    MORANGE.instance.logger.log("Login: Banned.");
                    result = 6;
                    break;
                }
                if (code == 1) {
                    MORANGE.instance.logger.log("Login: Wrong username or password.");
                    result = 2;
                    break;
                }
                if (code == 2) {
                    MORANGE.instance.logger.log("Login: Server maintenance");
                    result = 3;
                    break;
                }
                if (code == 0) {
                    MORANGE.instance.logger.log("Login: succeeded.");
                    result = 0;
                    break;
                }
                if (code == 3) {
                    MORANGE.instance.logger.log("Login: Too many clients.");
                    result = 5;
                    break;
                }
            }
            discardInput();
            // An HTTP response is single-use, so each further wait needs a new request on a new
            // connection.
            if (getConnectionType() == CONNECTION_TYPE_HTTP) {
                closeConnection();
                connect(null);
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        // With HTTP the login exchange ends here; each later poll in runHttpLoop opens its own
        // connection.
        discardInput();
        if (getConnectionType() == CONNECTION_TYPE_HTTP) {
            closeConnection();
        }
        if (result == 0) {
            this.state = CONNECTED;
        }
        return (byte) result;
    }

    /**
     * Synchronized so the send thread and login path don't tear down the same streams at once;
     * byte counters are folded into the totals before each stream is dropped.
     */
    private synchronized void closeConnection() {
        try {
            if (this.receiveStream != null) {
                this.receivedBytes += this.receiveStream.bytesRead;
                this.receiveStream.close();
                this.receiveStream = null;
            }
            if (this.sendStream != null) {
                this.sentBytes += this.sendStream.bytesWritten;
                this.sendStream.closeStream();
                this.sendStream = null;
            }
            if (this.connection != null) {
                if (this.connection instanceof SocketConnection) {
                    ((SocketConnection) this.connection).setSocketOption((byte) 1, 0);
                }
                this.connection.close();
                this.connection = null;
            }
        } catch (Exception e) {
            // Even if closing fails, all references are cleared so the next connect, read or write
            // opens fresh ones.
            this.receiveStream = null;
            this.sendStream = null;
            this.connection = null;
            MORANGE.instance.logger.log(new StringBuffer().append("Communicator.close: ").append(e).toString());
        }
    }

    /**
     * state goes to NOT_CONNECTED before the close, so packets sent from here on are stored or
     * dropped instead of queued to a dead link.
     */
    private void resetSession() {
        this.dispatcher.shutdown();
        this.state = NOT_CONNECTED;
        MORANGE.showHomeScreen();
        closeConnection();
        this.app.pauseComponents();
    }

    /**
     * Callers that expect replies raise the HTTP poll rate; the first holder wakes the HTTP loop
     * so it polls at once instead of finishing a 30 s wait.
     */
    public final void acquireBusy() {
        if (getConnectionType() != CONNECTION_TYPE_HTTP) {
            return;
        }
        synchronized (this.busyLock) {
            this.busyCount++;
            this.currentWait = activeWait;
            if (this.busyCount == 1) {
                synchronized (this.outQueue) {
                    this.outQueue.notifyAll();
                }
            }
        }
    }

    public final void releaseBusy() {
        if (getConnectionType() != CONNECTION_TYPE_HTTP) {
            return;
        }
        synchronized (this.busyLock) {
            this.busyCount--;
            // Clamps at zero, so an extra release can't leave the count negative and block the
            // fast rate for the next acquire.
            if (this.busyCount <= 0) {
                this.busyCount = 0;
                this.currentWait = defaultWait;
            }
        }
    }

    /**
     * A null or empty host reuses the previous serverHost, which is how relogin and each HTTP poll
     * reach the same server.
     */
    private void connect(String host) throws Exception {
        if (!StringUtil.isEmpty(host)) {
            this.serverHost = host;
        }
        boolean useSsl = ConfigStore.load("USESSL").equals("1");
        if (getConnectionType() == CONNECTION_TYPE_TCP) {
            String url = new StringBuffer().append(useSsl ? "ssl://" : "socket://").append(this.serverHost).append(":").append(useSsl ? 4019 : 4018).toString();
            MORANGE.instance.logger.log(url);
            // Blocks in 100 ms steps until the navigator reports ready before opening the network.
            while (!Screen.navigator.isReady()) {
                Thread.sleep(100);
            }
            try {
                this.connection = (StreamConnection) Connector.open(url);
            } catch (Exception e) {
                throw e;
            }
        }
        if (getConnectionType() == CONNECTION_TYPE_HTTP) {
            // Until a host is known from a previous open or Host header, the address is serverHost
            // with port 8080; with a proxy the URL points at the proxy and the real host goes in
            // X-Online-Host.
            String hostAddress = StringUtil.isEmpty(this.onlineHost) ? new StringBuffer().append(this.serverHost).append(":").append(8080).toString() : this.onlineHost;
            String url = new StringBuffer().append("http://").append(StringUtil.isEmpty(wapProxy) ? hostAddress : wapProxy).append("/").toString();
            if (StringUtil.isEmpty(this.onlineHost)) {
                MORANGE.instance.logger.log(url);
            }
            while (!Screen.navigator.isReady()) {
                Thread.sleep(100);
            }
            try {
                this.connection = (StreamConnection) Connector.open(url);
                this.onlineHost = new StringBuffer().append(this.serverHost).append(":").append(8080).toString();
            } catch (Exception e2) {
                MORANGE.instance.logger.logLine(new StringBuffer().append("ch: ").append(e2).toString(), true);
                throw e2;
            }
        }
        // Only HTTP needs headers, and they must be set before the first write opens the request
        // body.
        if (this.connection != null) {
            if (getConnectionType() == CONNECTION_TYPE_HTTP) {
                setHttpHeaders((HttpConnection) this.connection);
                return;
            }
            return;
        }
        MORANGE.instance.logger.log("Could not connect to server.");
        throw new Exception("Connection error.");
    }

    public final void stop() {
        // 3 sets both bits, so stop ends the thread as well as the session.
        clearFlags(3);
    }

    public final void pause() {
        clearFlags(1);
    }

    // Bit 2 stops the thread, bit 1 ends the current session loop
    private void clearFlags(int flags) {
        // Clearing a flag alone would not end a loop parked in wait, so notifyAll follows to wake
        // it so it rechecks the flags.
        if ((flags & 2) != 0) {
            this.running = false;
        }
        if ((flags & 1) != 0) {
            this.active = false;
        }
        synchronized (this.outQueue) {
            this.outQueue.notifyAll();
        }
        this.dispatcher.shutdown();
    }

    /**
     * Returns false while a thread exists; run nulls the field on exit, so start works again
     * afterwards.
     */
    public final boolean start() {
        if (this.thread != null) {
            return false;
        }
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
        return true;
    }

    /**
     * Sends queued packets as they arrive on one persistent socket; incoming packets are handled
     * by the dispatcher started here. An IOException ends the session and returns to run for a
     * relogin.
     */
    private void runSocketLoop() {
        this.dispatcher.startup();
        while (this.active && this.running) {
            synchronized (this.outQueue) {
                // wait without a timeout: only sendOrStore, acquireBusy or clearFlags can wake it.
                if (this.outQueue.isEmpty()) {
                    try {
                        this.outQueue.wait();
                    } catch (Exception e) {
                    }
                }
            }
            try {
                sendQueued(this.outQueue);
            } catch (IOException e2) {
                MORANGE.instance.logger.logLine(new StringBuffer().append("rt: ").append(e2).toString(), true);
                return;
            }
        }
    }

    /**
     * Each round waits up to the poll interval, opens a new POST, sends every queued packet plus a
     * ping, then dispatches every packet in the reply. retriesLeft counts failed rounds: starting
     * at 4, the checks see 4, 3, 2, 1 and then 0, so the fifth consecutive failure calls pause();
     * any successful round resets it.
     */
    private void runHttpLoop() {
        int retriesLeft = 4;
        int repliesPending = 0;
        this.busyCount = 0;
        this.currentWait = defaultWait;
        Vector batch = new Vector();
        Vector unsent = new Vector();
        while (this.active && this.running && this.active) {
            if (!this.running) {
                return;
            }
            long waitTime = this.currentWait;
            // Poll quickly again while the server still has replies pending
            if (repliesPending > 0 && waitTime != activeWait) {
                repliesPending--;
                waitTime = activeWait;
            }
            synchronized (this.outQueue) {
                if (this.outQueue.isEmpty()) {
                    if (!this.active || !this.running) {
                        return;
                    }
                    try {
                        // The timed wait means the loop polls even with nothing to send, which is
                        // how server-pushed data arrives.
                        this.outQueue.wait(waitTime);
                    } catch (Exception e) {
                    }
                }
            }
            if (!this.active) {
                return;
            }
            if (!this.running) {
                return;
            }
            try {
                connect(null);
            } catch (Exception e3) {
                // A failed open simply skips to the next round after another wait.
                continue;
            }
            while (true) {
                synchronized (this.outQueue) {
                    if (this.outQueue.isEmpty()) {
                        break;
                    }
                }
                synchronized (this.outQueue) {
                    // Each packet goes to batch, which is sent, and to unsent, which is restored
                    // to the queue if this round fails.
                    batch.addElement(this.outQueue.firstElement());
                    unsent.addElement(this.outQueue.firstElement());
                    this.outQueue.removeElementAt(0);
                }
            }
            int size = batch.size();
            System.currentTimeMillis();
            batch.addElement(pingPacket);
            int totalLength = 0;
            for (int i2 = 0; i2 < batch.size(); i2++) {
                // Each packet costs its length plus 4 for the int prefix, e.g. a 20-byte packet
                // adds 24 to Content-Length.
                totalLength += ((byte[]) batch.elementAt(i2)).length + 4;
            }
            HttpConnection httpConnection = (HttpConnection) this.connection;
            try {
                httpConnection.setRequestProperty("Content-Length", String.valueOf(totalLength));
                sendQueued(batch);
                if (this.sendStream != null) {
                    this.sendStream.flush();
                }
                httpConnection.getResponseCode();
                String previousCookie = this.cookie;
                readHttpResponse(httpConnection);
                int received = 0;
                Envelope envelope;
                while ((envelope = receivePacket()) != null) {
                    received++;
                    this.dispatcher.dispatch(envelope);
                }
                // The same cookie means the same server session; a new one means the server
                // dropped it, so the session ends and run logs in again.
                if (StringUtil.isEqual(this.cookie, previousCookie)) {
                    retriesLeft = 4;
                    if (received < size) {
                        // E.g. 3 packets sent and 1 reply packet read gives 2 rounds that wait
                        // only activeWait.
                        repliesPending = size - received;
                    }
                    closeConnection();
                    unsent.removeAllElements();
                } else {
                    MORANGE.instance.logger.log("Http: Disconnected by server.");
                    return;
                }
            } catch (IOException e2) {
                MORANGE.instance.logger.logLine(new StringBuffer().append("rh: ").append(e2).toString(), true);
                synchronized (this.outQueue) {
                    // Inserting from the last element at index 0 puts them back at the head in
                    // their original order, ahead of anything queued meanwhile.
                    while (!unsent.isEmpty()) {
                        this.outQueue.insertElementAt(unsent.lastElement(), 0);
                        unsent.removeElementAt(unsent.size() - 1);
                    }
                }
                // The unsent rest is requeued above; kept here too, it would go out twice
                batch.removeAllElements();
                closeConnection();
                if (retriesLeft <= 0) {
                    pause();
                }
                retriesLeft--;
            }
        }
    }

    /**
     * A failed first login returns at once after showing the home screen. Otherwise up to 101
     * sessions run (the counter is checked from 100 down to 0), each followed by up to three
     * relogin attempts one second apart. The first relogin that returns null starts the next
     * session; if all fail, the error is shown and the thread ends.
     */
    public final void run() {
        if (!login()) {
            Screen.navigator.getHomeScreen().onShow();
            this.thread = null;
            return;
        }
        int sessionsLeft = 100;
        while (this.running && sessionsLeft-- >= 0) {
            this.active = true;
            // The session loop runs inside this call until the link drops or a flag is cleared.
            this.app.stopComponents();
            if (getConnectionType() == CONNECTION_TYPE_TCP) {
                runSocketLoop();
            } else if (getConnectionType() == CONNECTION_TYPE_HTTP) {
                runHttpLoop();
            }
            resetSession();
            String error = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
            for (int attempt = 0; attempt < 3 && this.running; attempt++) {
                MORANGE.instance.logger.log(new StringBuffer().append("Relogin: ").append(attempt + 1).toString());
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // reloginForError returns null on success, which ends the retry loop and leaves
                // error null so the session continues.
                if (!this.running || (error = reloginForError()) == null) {
                    break;
                }
            }
            if (this.running && !StringUtil.isEmpty(error)) {
                reportFailure(error);
                break;
            }
        }
        this.thread = null;
    }

    private void setHttpHeaders(HttpConnection httpConnection) throws IOException {
        httpConnection.setRequestMethod("POST");
        // The session cookie is sent in a custom header; before the server has issued one, a fixed
        // placeholder is sent.
        httpConnection.setRequestProperty("mrgkie", StringUtil.isEmpty(this.cookie) ? "00000000000000000000000000000000" : this.cookie);
        httpConnection.setRequestProperty("Accept", "*/*");
        httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
        // Close forces one request per connection, which is why runHttpLoop reconnects every
        // round.
        httpConnection.setRequestProperty("Connection", "Close");
        if (!StringUtil.isEmpty(wapProxy)) {
            httpConnection.setRequestProperty("X-Online-Host", this.onlineHost);
        }
    }

    /**
     * Reads the cookie and Host headers before returning the status code; a non-empty cookie
     * different from the current one replaces it.
     */
    private int readHttpResponse(HttpConnection httpConnection) throws IOException {
        String headerField = httpConnection.getHeaderField("Set-mrgkie");
        if (!StringUtil.isEmpty(headerField) && !headerField.equals(this.cookie)) {
            this.cookie = headerField;
            MORANGE.instance.logger.log("Cookie updated.");
        }
        String headerField2 = httpConnection.getHeaderField("Host");
        if (!StringUtil.isEmpty(headerField2)) {
            this.onlineHost = headerField2;
            MORANGE.instance.logger.log(new StringBuffer().append("Host: ").append(this.onlineHost).toString());
        }
        return httpConnection.getResponseCode();
    }

    private void writeBytes(byte[] packet) throws IOException {
        // sendLock lets login and the send loop share one lazily opened output stream without
        // interleaving packets.
        synchronized (this.sendLock) {
            if (this.sendStream == null) {
                this.sendStream = new SendStream(((StreamConnection) this.connection).openOutputStream(), this.connection);
            }
            MORANGE.instance.logger.log(new StringBuffer().append("<< ").append(packet.length).append(" bytes.").toString());
            // Each packet goes out as an int length followed by its bytes, the framing the
            // Content-Length sums rely on.
            CommonUtils.writeIntPrefixedBytes(this.sendStream, packet);
            MORANGE.instance.logger.log(new StringBuffer().append("<< ").append(packet.length).append(" bytes sent.").toString());
        }
    }

    public final void sendPing() {
        // Only a connected TCP session needs pings; otherwise nothing is sent or stored.
        if (getConnectionType() != CONNECTION_TYPE_TCP || this.state != CONNECTED) {
            return;
        }
        sendOrStore(pingPacket, 0);
    }

    public final void setCredentials(String user, String pass) {
        // The username is lower-cased so it matches the per-user config keys built from it.
        this.username = user.toLowerCase();
        this.password = pass;
    }

    /**
     * Stops the app session, shuts the connection down and shows the message, then blocks this
     * thread in 500 ms steps until the home screen's menu is cleared.
     */
    private void reportFailure(String message) {
        this.app.session.stop();
        resetSession();
        Screen.navigator.getHomeScreen().onShow();
        Screen.navigator.getHomeScreen().showMessage(message, 1);
        while (Screen.navigator.getHomeScreen().menu != null) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Makes up to 10 attempts on HTTP or 3 on TCP; a failed connect waits 500 ms, a failed login
     * retries at once. Any result doLogin returns, rejection included, ends the loop; only
     * exceptions retry. If every attempt throws, the caller's failure code is returned.
     */
    private byte loginWithRetries(String host, String user, String pass, byte failure) throws Exception {
        // Dropping the cookie makes the first HTTP request start a new server session.
        this.cookie = null;
        byte result = failure;
        int attempts = 0;
        while (true) {
            int attempt = attempts;
            int maxAttempts = getConnectionType() == CONNECTION_TYPE_HTTP ? 10 : 3;
            if (attempt >= maxAttempts) {
                return result;
            }
            try {
                connect(host);
                try {
                    result = tryLogin(user, pass);
                    return result;
                } catch (Exception e) {
                    attempts = attempt + 1;
                }
            } catch (Exception e2) {
                try {
                    Thread.sleep(500);
                } catch (Exception e3) {
                }
                attempts = attempt + 1;
            }
        }
    }

    /**
     * Logs in on first start and maps the result to an error message. With Redirect on (the
     * default "1") a user with a stored server goes straight there; otherwise the SERVER_VIP or
     * SERVER property is used depending on the IS_VIP_ flag. Returns true only after success, when
     * credentials are saved and pending data sent.
     */
    private boolean login() {
        String error = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
        try {
            this.state = CONNECTING;
            MORANGE.refreshHomeScreen();
            byte result = 0;
            boolean redirect = "1".equals(this.app.getPropertyOrDefault("Redirect", "1"));
            if (redirect) {
                String userServer = ConfigStore.load(new StringBuffer().append("USER_SERVER_").append(this.username).toString());
                if (StringUtil.isEmpty(userServer)) {
                    result = loginWithRetries(this.app.getAppProperty(ConfigStore.load(new StringBuffer().append("IS_VIP_").append(this.username).toString()).equals("1") ? "SERVER_VIP" : "SERVER"), this.username, this.password, (byte) 4);
                    // Result 2 may just mean the user lives on another server, so the directory is
                    // asked before the credentials are treated as wrong.
                    if (result == 2) {
                        // Ask the directory server which server holds this user
                        HttpClient httpClient = new HttpClient();
                        String proxy = getProxy();
                        String addressUrl = StringUtil.fromBytes((byte[]) httpClient.requestWithRetry(proxy, new StringBuffer().append(this.app.getAppProperty("SERVER")).append(":8080").toString(), "/getSvrAddr", "GET", null, null, null));
                        String reply = StringUtil.fromBytes((byte[]) httpClient.request(proxy, new StringBuffer().append(addressUrl).append("?user=").append(StringUtil.urlEncode(this.username)).toString(), "GET", null, null, null));
                        // An empty reply or "255" means no server address is available for the
                        // user.
                        if (StringUtil.isEmpty(reply) || "255".equals(reply)) {
                            this.app.logger.log("Login: cannot get server address.");
                            reportFailure(Localizer.translate("Cannot get server address. Please try again later."));
                            return false;
                        }
                        if (reply.startsWith("server=")) {
                            if (reply.length() > "server=".length()) {
                                userServer = reply.substring("server=".length());
                                ConfigStore.save(new StringBuffer().append("USER_SERVER_").append(this.username).toString(), userServer);
                                closeConnection();
                                // The earlier result is passed as the fallback, so if every
                                // attempt on the new server throws, the bad-credentials result 2
                                // still stands.
                                result = loginWithRetries(userServer, this.username, this.password, result);
                            }
                        } else {
                            "1".equals(reply);
                        }
                    }
                } else {
                    result = loginWithRetries(userServer, this.username, this.password, (byte) 4);
                }
            } else {
                result = loginWithRetries(this.app.getAppProperty(ConfigStore.load(new StringBuffer().append("IS_VIP_").append(this.username).toString()).equals("1") ? "SERVER_VIP" : "SERVER"), this.username, this.password, (byte) 4);
            }
            switch (result) {
                // Codes 1, 3, 4, 5 and 6 throw after picking a message so the catch below reports
                // them in one place; code 0 falls through to success.
                case 1:
                    error = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
                    throw new Exception("Connection failure.");
                case 2:
                    // Wrong credentials clear the saved default user and this user's password, so
                    // the next start won't retry them automatically.
                    ConfigStore.open();
                    ConfigStore.save("DEFAULT_USER", "");
                    ConfigStore.save(new StringBuffer().append("PASSWORD_").append(this.username).toString(), "");
                    if (MORANGE.isMobileHost(this.username)) {
                        ConfigStore.save("UNREGISTERED_USERNAME", "");
                    }
                    ConfigStore.close();
                    reportFailure(new StringBuffer().append(Localizer.translate("Unable to login.")).append(" ").append(Localizer.translate("Please check username and password.")).toString());
                    return false;
                case 3:
                case 5:
                    error = new StringBuffer().append(Localizer.translate("Server is under maintenance.")).append(" ").append(Localizer.translate("Please try again later.")).toString();
                    throw new Exception("Server maintenance.");
                case 4:
                    error = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
                    throw new Exception("Connection timeout.");
                case 6:
                    error = Localizer.translate("Please add credit to your account.");
                    throw new Exception("No credit.");
                default:
                    break;
            }
        } catch (SecurityException e2) {
            this.app.logger.logLine(new StringBuffer().append("Login: ").append(e2).toString(), true);
            reportFailure(Localizer.translate("Connection failed. Please restart Morange and give it permission to access network."));
            return false;
        } catch (Exception e3) {
            this.app.logger.logLine(new StringBuffer().append("Login: ").append(e3).toString(), true);
            reportFailure(error);
            return false;
        }
        // Saving the password here keeps it for later automatic logins.
        this.app.username = this.username;
        this.app.password = this.password;
        ConfigStore.save(new StringBuffer().append("PASSWORD_").append(this.username).toString(), this.password);
        ConfigStore.load(new StringBuffer().append("VERIFIED_MOBILE_").append(this.username).toString());
        MORANGE.hideHomeScreen();
        try {
            sendPendingData(this.username);
        } catch (Exception e) {
            this.app.logger.log(new StringBuffer().append("SendPendingData: ").append(e).toString());
        }
        this.app.syncComponents();
        return true;
    }

    /**
     * Repeats the login against the current serverHost after a dropped session; returns null on
     * success or the message to show on failure. Only code 2 reports its own failure; all other
     * errors are left for run to report.
     */
    private String reloginForError() {
        String error = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
        try {
            this.state = CONNECTING;
            MORANGE.refreshHomeScreen();
            // A null host makes connect reuse the server from the last session, skipping the
            // redirect lookup.
            byte result = loginWithRetries(null, this.username, this.password, (byte) 4);
            switch (result) {
                case 1:
                    error = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
                    throw new Exception("Connection failure.");
                case 2:
                    ConfigStore.open();
                    ConfigStore.save("DEFAULT_USER", "");
                    ConfigStore.save(new StringBuffer().append("PASSWORD_").append(this.username).toString(), "");
                    ConfigStore.close();
                    String message = new StringBuffer().append(Localizer.translate("Unable to login.")).append(" ").append(Localizer.translate("Please check username and password.")).toString();
                    reportFailure(message);
                    return message;
                case 3:
                case 5:
                    error = new StringBuffer().append(Localizer.translate("Server is under maintenance.")).append(" ").append(Localizer.translate("Please try again later.")).toString();
                    throw new Exception("Server maintenance.");
                case 4:
                    error = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
                    throw new Exception("Connection timeout.");
                case 6:
                    error = Localizer.translate("Please add credit to your account.");
                    throw new Exception("No credit.");
                default:
                    break;
            }
        } catch (SecurityException e2) {
            this.app.logger.logLine(new StringBuffer().append("Login: ").append(e2).toString(), true);
            return Localizer.translate("Connection failed. Please restart Morange and give it permission to access network.");
        } catch (Exception e3) {
            this.app.logger.logLine(new StringBuffer().append("Login: ").append(e3).toString(), true);
            return error;
        }
        // Pending packets stored while the link was down are flushed as soon as the session is
        // back.
        MORANGE.hideHomeScreen();
        try {
            sendPendingData(this.username);
        } catch (Exception e) {
            this.app.logger.log(new StringBuffer().append("SendPendingData: ").append(e).toString());
        }
        return null;
    }
}
