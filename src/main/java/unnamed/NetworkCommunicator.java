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
    private static final int NOT_CONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int CONNECTING = 2;
    public volatile boolean running = false;
    public volatile boolean active = false;
    public Vector outQueue;
    public Thread thread;
    public Connection connection;
    public SendStream sendStream;
    public ReceiveStream receiveStream;
    public PacketDispatcher dispatcher;
    public int state;
    private static final byte CONNECTION_TYPE_HTTP = 1;
    private static final byte CONNECTION_TYPE_TCP = 2;
    public int sentBytes;
    public int receivedBytes;
    public MORANGE app;
    private String username;
    private String password;
    private String serverHost;
    private static final String KEY_CONNECTION_TYPE = "CONNECTION_TYPE";
    public static final byte[] pingPacket = new Envelope(1, new PacketPayload("P".getBytes())).toBytes();
    public byte connectionType = 2;
    public String cookie;
    private String onlineHost;
    private volatile long currentWait = defaultWait;
    public static String wapProxy = MORANGE.instance.getAppProperty("WAPProxy");
    private static long activeWait = 2000;
    private static long defaultWait = 30000;
    private Hashtable attachments = new Hashtable();
    private int busyCount = 0;
    private Object busyLock = new Object();
    public Object sendLock = new Object();

    public NetworkCommunicator(MORANGE app) {
        this.dispatcher = null;
        this.app = app;
        this.state = NOT_CONNECTED;
        this.dispatcher = new PacketDispatcher(this);
        this.outQueue = new Vector();
        this.connectionType = Byte.parseByte(ConfigStore.loadWithDefault(KEY_CONNECTION_TYPE, String.valueOf((int) CONNECTION_TYPE_TCP)));
    }

    public final byte getConnectionType() {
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
        return this.sentBytes + (this.sendStream == null ? 0 : this.sendStream.bytesWritten);
    }

    public final int getReceivedBytes() {
        return this.receivedBytes + (this.receiveStream == null ? 0 : this.receiveStream.bytesRead);
    }

    public final void setListener(CameraListener listener) {
        if (this.receiveStream != null) {
            this.receiveStream.listener = listener;
        }
    }

    public static ChoiceItem createConnectionTypeChoice(MessageListScreen messageListScreen) {
        String[] strArr = {Localizer.translate("Internet"), Localizer.translate("WAP")};
        ChoiceItem choiceItem = new ChoiceItem(messageListScreen, Localizer.translate("Connection type"), null, strArr, null, 0);
        switch (Byte.parseByte(ConfigStore.loadWithDefault(KEY_CONNECTION_TYPE, String.valueOf((int) CONNECTION_TYPE_TCP)))) {
            case 1:
                choiceItem.selectIndex(strArr.length > 1 ? 1 : 0);
                break;
            default:
                choiceItem.selectIndex(0);
                break;
        }
        return choiceItem;
    }

    private static byte[] getConnectionTypeCodes() {
        return new byte[]{CONNECTION_TYPE_TCP, CONNECTION_TYPE_HTTP};
    }

    public final void setConnectionType(ChoiceItem choiceItem) {
        this.connectionType = getConnectionTypeCodes()[choiceItem.selectedIndex];
        ConfigStore.save(KEY_CONNECTION_TYPE, String.valueOf((int) this.connectionType));
    }

    public final boolean changeConnectionType(ChoiceItem choiceItem) {
        byte b2 = getConnectionTypeCodes()[choiceItem.selectedIndex];
        byte b3 = this.connectionType;
        ConfigStore.save(KEY_CONNECTION_TYPE, String.valueOf((int) b2));
        if (b2 != b3) {
            return true;
        }
        return false;
    }

    public final String getProxy() {
        if (getConnectionType() != CONNECTION_TYPE_HTTP || StringUtil.isEmpty(wapProxy)) {
            return null;
        }
        return wapProxy;
    }

    public final void discardInput() throws IOException {
        if (this.receiveStream != null) {
            this.receiveStream.skip(this.receiveStream.available());
        }
    }

    public final void putAttachment(String str, Object obj) {
        if (!StringUtil.isEmpty(str) && obj != null) {
            this.attachments.put(str, obj);
        }
    }

    public final void sendRequest(String str, int i, int i2, Payload replyHandler, Object obj) {
        putAttachment(str, obj);
        Envelope envelope = new Envelope();
        envelope.setString((byte) 0, str);
        envelope.setInt((byte) 0, i);
        envelope.next = replyHandler;
        sendOrStore(envelope.toBytes(), i2);
    }

    private void sendPacket(Envelope envelope, int i) {
        sendOrStore(envelope.toBytes(), i);
    }

    private void sendPacket(Envelope envelope) {
        sendPacket(envelope, 0);
    }

    public final Object takeAttachment(String str) {
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        return this.attachments.remove(str);
    }

    private void sendQueued(Vector vector) throws IOException {
        while (true) {
            synchronized (vector) {
                if (vector.isEmpty()) {
                    return;
                }
            }
            byte[] bArr = null;
            synchronized (vector) {
                bArr = (byte[]) vector.elementAt(0);
                vector.removeElementAt(0);
            }
            try {
                writeBytes(bArr);
            } catch (IOException e) {
                synchronized (vector) {
                    vector.insertElementAt(bArr, 0);
                    throw e;
                }
            }
        }
    }

    private boolean sendOrStore(byte[] bArr, int i) {
        if (bArr == null) {
            return false;
        }
        if (this.state != CONNECTED) {
            // Mode 1 and 2 keep the packet for later while offline
            if (i == 1 || i == 2) {
                PendingStore pendingStore = new PendingStore(this.app.username);
                try {
                    int a = pendingStore.save(bArr);
                    this.app.logger.log(new StringBuffer().append("Offline. Saved at ").append(a).toString());
                } catch (Exception e) {
                    this.app.logger.log(new StringBuffer().append("Offline. Not saved: ").append(e).toString());
                }
            }
            if (i == 2 && !isLoggingIn()) {
                this.app.loginStored();
            }
            return false;
        }
        synchronized (this.outQueue) {
            this.outQueue.addElement(bArr);
            this.outQueue.notifyAll();
        }
        return true;
    }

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
            if (available < 13) {
                discardInput();
                MORANGE.instance.logger.log(new StringBuffer().append("Invalid data: ").append(available).toString());
                return null;
            }
            if (available > 14) {
                MORANGE.instance.logger.log(new StringBuffer().append(">> ").append(available).append(" bytes.").toString());
            }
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

    private void sendPendingData(String str) {
        PendingStore pendingStore = new PendingStore(str);
        if (pendingStore.open()) {
            int[] array = pendingStore.getIds();
            if (array != null) {
                int length = array.length;
                for (int i = 0; i < length; i++) {
                    int i2 = array[i];
                    byte[] data = pendingStore.load(i2);
                    if (data == null) {
                        pendingStore.delete(i2);
                    } else {
                        this.app.logger.log(new StringBuffer().append("Sending pending data ").append(i2).toString());
                        sendOrStore(data, 0);
                        pendingStore.delete(i2);
                    }
                }
            }
            pendingStore.close();
        }
    }

    public final void sendHeartbeat() {
        if (getConnectionType() == CONNECTION_TYPE_TCP) {
            sendPacket(new Envelope(5, null));
        }
    }

    private byte tryLogin(String str, String str2) throws Exception {
        try {
            return doLogin(str, str2);
        } catch (Exception e) {
            // Closed on either transport, so a retry opens its streams on the new connection
            closeConnection();
            throw e;
        }
    }

    private byte doLogin(String str, String str2) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i2;
        if (this.app.passwordSet) {
            byteArrayOutputStream.write(new CredentialEncoder().encode(str2));
            i2 = 1;
        } else {
            // Plain password, cut or zero-padded to 16 bytes
            String str3 = str2.length() > 16 ? str2.substring(0, 16) : str2;
            byte[] bytes = str3.getBytes();
            byteArrayOutputStream.write(str3.getBytes());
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
        byteArrayOutputStream.write(str.getBytes());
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
        while (System.currentTimeMillis() - startTime <= 120000) {
            Envelope envelope = receivePacket();
            if (envelope != null) {
                InputStream inputStream = envelope.input;
                int code = CommonUtils.readInt(inputStream);
                this.app.loginState = CommonUtils.readInt(inputStream);
                this.app.mode = CommonUtils.readInt(inputStream);
                CommonUtils.readInt(inputStream);
                CommonUtils.readInt(inputStream);
                CommonUtils.readInt(inputStream);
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
            if (getConnectionType() == CONNECTION_TYPE_HTTP) {
                closeConnection();
                connect(null);
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        discardInput();
        if (getConnectionType() == CONNECTION_TYPE_HTTP) {
            closeConnection();
        }
        if (result == 0) {
            this.state = CONNECTED;
        }
        return (byte) result;
    }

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
            this.receiveStream = null;
            this.sendStream = null;
            this.connection = null;
            MORANGE.instance.logger.log(new StringBuffer().append("Communicator.close: ").append(e).toString());
        }
    }

    private void resetSession() {
        this.dispatcher.shutdown();
        this.state = NOT_CONNECTED;
        MORANGE.showHomeScreen();
        closeConnection();
        this.app.pauseComponents();
    }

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
            if (this.busyCount <= 0) {
                this.busyCount = 0;
                this.currentWait = defaultWait;
            }
        }
    }

    private void connect(String str) throws Exception {
        if (!StringUtil.isEmpty(str)) {
            this.serverHost = str;
        }
        boolean useSsl = ConfigStore.load("USESSL").equals("1");
        if (getConnectionType() == CONNECTION_TYPE_TCP) {
            String url = new StringBuffer().append(useSsl ? "ssl://" : "socket://").append(this.serverHost).append(":").append(useSsl ? 4019 : 4018).toString();
            MORANGE.instance.logger.log(url);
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
        clearFlags(3);
    }

    public final void pause() {
        clearFlags(1);
    }

    // Bit 2 stops the thread, bit 1 ends the current session loop
    private void clearFlags(int i) {
        if ((i & 2) != 0) {
            this.running = false;
        }
        if ((i & 1) != 0) {
            this.active = false;
        }
        synchronized (this.outQueue) {
            this.outQueue.notifyAll();
        }
        this.dispatcher.shutdown();
    }

    public final boolean start() {
        if (this.thread != null) {
            return false;
        }
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
        return true;
    }

    private void runSocketLoop() {
        this.dispatcher.startup();
        while (this.active && this.running) {
            synchronized (this.outQueue) {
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

    private void runHttpLoop() {
        int i = 4;
        int j = 0;
        this.busyCount = 0;
        this.currentWait = defaultWait;
        Vector vector = new Vector();
        Vector vector2 = new Vector();
        while (this.active && this.running && this.active) {
            if (!this.running) {
                return;
            }
            long j2 = this.currentWait;
            // Poll quickly again while the server still has replies pending
            if (j > 0 && j2 != activeWait) {
                j--;
                j2 = activeWait;
            }
            synchronized (this.outQueue) {
                if (this.outQueue.isEmpty()) {
                    if (!this.active || !this.running) {
                        return;
                    }
                    try {
                        this.outQueue.wait(j2);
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
                continue;
            }
            while (true) {
                synchronized (this.outQueue) {
                    if (this.outQueue.isEmpty()) {
                        break;
                    }
                }
                synchronized (this.outQueue) {
                    vector.addElement(this.outQueue.firstElement());
                    vector2.addElement(this.outQueue.firstElement());
                    this.outQueue.removeElementAt(0);
                }
            }
            int size = vector.size();
            System.currentTimeMillis();
            vector.addElement(pingPacket);
            int totalLength = 0;
            for (int i2 = 0; i2 < vector.size(); i2++) {
                totalLength += ((byte[]) vector.elementAt(i2)).length + 4;
            }
            HttpConnection httpConnection = (HttpConnection) this.connection;
            try {
                httpConnection.setRequestProperty("Content-Length", String.valueOf(totalLength));
                sendQueued(vector);
                if (this.sendStream != null) {
                    this.sendStream.flush();
                }
                httpConnection.getResponseCode();
                String str = this.cookie;
                readHttpResponse(httpConnection);
                int received = 0;
                Envelope envelope;
                while ((envelope = receivePacket()) != null) {
                    received++;
                    this.dispatcher.dispatch(envelope);
                }
                if (StringUtil.isEqual(this.cookie, str)) {
                    i = 4;
                    if (received < size) {
                        j = size - received;
                    }
                    closeConnection();
                    vector2.removeAllElements();
                } else {
                    MORANGE.instance.logger.log("Http: Disconnected by server.");
                    return;
                }
            } catch (IOException e2) {
                MORANGE.instance.logger.logLine(new StringBuffer().append("rh: ").append(e2).toString(), true);
                synchronized (this.outQueue) {
                    while (!vector2.isEmpty()) {
                        this.outQueue.insertElementAt(vector2.lastElement(), 0);
                        vector2.removeElementAt(vector2.size() - 1);
                    }
                }
                // The unsent rest is requeued above; kept here too, it would go out twice
                vector.removeAllElements();
                closeConnection();
                if (i <= 0) {
                    pause();
                }
                i--;
            }
        }
    }

    public final void run() {
        if (!login()) {
            Screen.navigator.getHomeScreen().onShow();
            this.thread = null;
            return;
        }
        int i = 100;
        while (this.running && i-- >= 0) {
            this.active = true;
            this.app.stopComponents();
            if (getConnectionType() == CONNECTION_TYPE_TCP) {
                runSocketLoop();
            } else if (getConnectionType() == CONNECTION_TYPE_HTTP) {
                runHttpLoop();
            }
            resetSession();
            String str = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
            for (int i2 = 0; i2 < 3 && this.running; i2++) {
                MORANGE.instance.logger.log(new StringBuffer().append("Relogin: ").append(i2 + 1).toString());
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                if (!this.running || (str = reloginForError()) == null) {
                    break;
                }
            }
            if (this.running && !StringUtil.isEmpty(str)) {
                reportFailure(str);
                break;
            }
        }
        this.thread = null;
    }

    private void setHttpHeaders(HttpConnection httpConnection) throws IOException {
        httpConnection.setRequestMethod("POST");
        httpConnection.setRequestProperty("mrgkie", StringUtil.isEmpty(this.cookie) ? "00000000000000000000000000000000" : this.cookie);
        httpConnection.setRequestProperty("Accept", "*/*");
        httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
        httpConnection.setRequestProperty("Connection", "Close");
        if (!StringUtil.isEmpty(wapProxy)) {
            httpConnection.setRequestProperty("X-Online-Host", this.onlineHost);
        }
    }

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

    private void writeBytes(byte[] bArr) throws IOException {
        synchronized (this.sendLock) {
            if (this.sendStream == null) {
                this.sendStream = new SendStream(((StreamConnection) this.connection).openOutputStream(), this.connection);
            }
            MORANGE.instance.logger.log(new StringBuffer().append("<< ").append(bArr.length).append(" bytes.").toString());
            CommonUtils.writeIntPrefixedBytes(this.sendStream, bArr);
            MORANGE.instance.logger.log(new StringBuffer().append("<< ").append(bArr.length).append(" bytes sent.").toString());
        }
    }

    public final void sendPing() {
        if (getConnectionType() != CONNECTION_TYPE_TCP || this.state != CONNECTED) {
            return;
        }
        sendOrStore(pingPacket, 0);
    }

    public final void setCredentials(String str, String str2) {
        this.username = str.toLowerCase();
        this.password = str2;
    }

    private void reportFailure(String str) {
        this.app.session.stop();
        resetSession();
        Screen.navigator.getHomeScreen().onShow();
        Screen.navigator.getHomeScreen().showMessage(str, 1);
        while (Screen.navigator.getHomeScreen().menu != null) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
        }
    }

    private byte loginWithRetries(String str, String str2, String str3, byte b) throws Exception {
        this.cookie = null;
        byte b2 = b;
        int i = 0;
        while (true) {
            int i2 = i;
            int i3 = getConnectionType() == CONNECTION_TYPE_HTTP ? 10 : 3;
            if (i2 >= i3) {
                return b2;
            }
            try {
                connect(str);
                try {
                    b2 = tryLogin(str2, str3);
                    return b2;
                } catch (Exception e) {
                    i = i2 + 1;
                }
            } catch (Exception e2) {
                try {
                    Thread.sleep(500);
                } catch (Exception e3) {
                }
                i = i2 + 1;
            }
        }
    }

    private boolean login() {
        String str = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
        try {
            this.state = CONNECTING;
            MORANGE.refreshHomeScreen();
            byte result = 0;
            boolean z = "1".equals(this.app.getPropertyOrDefault("Redirect", "1"));
            if (z) {
                String str2 = ConfigStore.load(new StringBuffer().append("USER_SERVER_").append(this.username).toString());
                if (StringUtil.isEmpty(str2)) {
                    result = loginWithRetries(this.app.getAppProperty(ConfigStore.load(new StringBuffer().append("IS_VIP_").append(this.username).toString()).equals("1") ? "SERVER_VIP" : "SERVER"), this.username, this.password, (byte) 4);
                    if (result == 2) {
                        // Ask the directory server which server holds this user
                        HttpClient httpClient = new HttpClient();
                        String proxy = getProxy();
                        String addressUrl = StringUtil.fromBytes((byte[]) httpClient.requestWithRetry(proxy, new StringBuffer().append(this.app.getAppProperty("SERVER")).append(":8080").toString(), "/getSvrAddr", "GET", null, null, null));
                        String reply = StringUtil.fromBytes((byte[]) httpClient.request(proxy, new StringBuffer().append(addressUrl).append("?user=").append(StringUtil.urlEncode(this.username)).toString(), "GET", null, null, null));
                        if (StringUtil.isEmpty(reply) || "255".equals(reply)) {
                            this.app.logger.log("Login: cannot get server address.");
                            reportFailure(Localizer.translate("Cannot get server address. Please try again later."));
                            return false;
                        }
                        if (reply.startsWith("server=")) {
                            if (reply.length() > "server=".length()) {
                                str2 = reply.substring("server=".length());
                                ConfigStore.save(new StringBuffer().append("USER_SERVER_").append(this.username).toString(), str2);
                                closeConnection();
                                result = loginWithRetries(str2, this.username, this.password, result);
                            }
                        } else {
                            "1".equals(reply);
                        }
                    }
                } else {
                    result = loginWithRetries(str2, this.username, this.password, (byte) 4);
                }
            } else {
                result = loginWithRetries(this.app.getAppProperty(ConfigStore.load(new StringBuffer().append("IS_VIP_").append(this.username).toString()).equals("1") ? "SERVER_VIP" : "SERVER"), this.username, this.password, (byte) 4);
            }
            switch (result) {
                case 1:
                    str = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
                    throw new Exception("Connection failure.");
                case 2:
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
                    str = new StringBuffer().append(Localizer.translate("Server is under maintenance.")).append(" ").append(Localizer.translate("Please try again later.")).toString();
                    throw new Exception("Server maintenance.");
                case 4:
                    str = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
                    throw new Exception("Connection timeout.");
                case 6:
                    str = Localizer.translate("Please add credit to your account.");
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
            reportFailure(str);
            return false;
        }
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

    private String reloginForError() {
        String str = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
        try {
            this.state = CONNECTING;
            MORANGE.refreshHomeScreen();
            byte result = loginWithRetries(null, this.username, this.password, (byte) 4);
            switch (result) {
                case 1:
                    str = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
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
                    str = new StringBuffer().append(Localizer.translate("Server is under maintenance.")).append(" ").append(Localizer.translate("Please try again later.")).toString();
                    throw new Exception("Server maintenance.");
                case 4:
                    str = new StringBuffer().append(Localizer.translate("Unable to connect to server.")).append(" ").append(Localizer.translate("Please check network connection.")).toString();
                    throw new Exception("Connection timeout.");
                case 6:
                    str = Localizer.translate("Please add credit to your account.");
                    throw new Exception("No credit.");
                default:
                    break;
            }
        } catch (SecurityException e2) {
            this.app.logger.logLine(new StringBuffer().append("Login: ").append(e2).toString(), true);
            return Localizer.translate("Connection failed. Please restart Morange and give it permission to access network.");
        } catch (Exception e3) {
            this.app.logger.logLine(new StringBuffer().append("Login: ").append(e3).toString(), true);
            return str;
        }
        MORANGE.hideHomeScreen();
        try {
            sendPendingData(this.username);
        } catch (Exception e) {
            this.app.logger.log(new StringBuffer().append("SendPendingData: ").append(e).toString());
        }
        return null;
    }
}
