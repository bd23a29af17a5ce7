package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Ties one ChatPeer to its ChatScreen history and registers itself with the chat panel list and
 * the packet dispatcher on construction.
 */
public final class ChatSession implements PacketHandler {
    public ChatPeer session;
    public ChatScreen history;
    private boolean paused = false;
    public Vector pending;
    public String lastMessage;
    public long lastActivity;

    public ChatSession(ChatPeer session) {
        this.pending = new Vector();
        this.lastActivity = System.currentTimeMillis();
        this.session = session;
        this.history = new ChatScreen(this);
        session.chat = this;
        ChatScreen2.getInstance().addPanel(this);
        PacketDispatcher.getInstance().addHandler(this);
    }

    public final void open() {
        ChatHistory.getInstance().store(this);
    }

    /**
     * The paused field records active, and getIcon shows the alert image while it is set.
     */
    public final void setActive(boolean active) {
        this.paused = active;
        if (active) {
            ChatScreen2.getInstance().bringToFront(this);
        } else {
            ChatScreen2.getInstance().removeWindow(this);
        }
    }

    private void announceStart() {
        this.history.addMessage(ChatScreen.systemTag, Localizer.translate("Started at") + ": " + TimeFormat.formatTime(System.currentTimeMillis()));
        ServiceRegistry.get("CommunityInterface");
    }

    public final void notifyIfStarted() {
        if (this.session.getFlag((byte) 1) != 0) {
            this.announceStart();
        }
    }

    /**
     * Order matters: it unregisters and removes the UI first, then unlinks the peer, and only
     * afterwards clears session, since the community removal still needs communityId.
     */
    public final void dispose() {
        PacketDispatcher.getInstance().removeHandler(this);
        ChatScreen2.getInstance().removePanel(this);
        ChatScreen2.getInstance().removeWindow(this);
        this.history.clearItems();
        if (this.session != null) {
            if (this.session.communityId != null) {
                ChatScreen2.getInstance().removeEntry(this.session);
            }
            this.session.chat = null;
        }
        DataSink dataSink = (DataSink) ServiceRegistry.get("CommunityInterface");
        if (dataSink != null && this.session != null && this.session.communityId != null) {
            dataSink.removeItem(this.session.communityId);
        }
        this.session = null;
        this.pending.removeAllElements();
    }

    public final void refreshView() {
        this.history.onHide();
    }

    /**
     * This reads session before the null check, so it must not be called after dispose.
     */
    public final Image getIcon() {
        Object object = this.session.isGroup() ? Resources.GROUP_ICON : Resources.CHAT_ICON;
        if (this.paused) {
            return Resources.getAlertImage(object);
        }
        // Flag 1 marks the peer as online; online peers get the normal icon and offline ones the
        // grey version.
        if (this.session != null && this.session.getFlag((byte) 1) != 0) {
            return Resources.getImage(object);
        }
        return Resources.getGrayImage(object);
    }

    public final void setConnected(boolean connected) {
        if (connected && !this.history.online) {
            this.history.onOnline();
        } else if (!connected && this.history.online) {
            this.history.onOffline();
        }
        // Only community peers store the connection state in flag 1.
        if (this.session != null && this.session.communityId != null) {
            ChatPeer peer = this.session;
            byte flag = 1;
            byte value = connected ? (byte) 1 : 0;
            peer.setFlag(flag, value);
        }
    }

    public final void updateContact() {
        this.history.setTitle(this.session.getDisplayName());
    }

    public final void addMessage(String senderUin, String text) {
        this.lastActivity = System.currentTimeMillis();
        this.lastMessage = text;
        this.history.addMessage((Object) new StringBuffer().append(senderUin).append(" > ").toString(), text);
        if (!this.history.isCurrent()) {
            this.setActive(true);
        }
        MORANGE.instance.alertNow(ChatAccountsScreen.alertDelay, ChatAccountsScreen.bringToForeground, ChatAccountsScreen.enableVibration, ChatAccountsScreen.enableBacklight, ChatAccountsScreen.enableAudioAlert ? ChatAccountsScreen.alertSoundPath : null);
    }

    public final void addInfo(String text) {
        this.history.addMessage(ChatScreen.systemTag, text);
    }

    /**
     * The first message in an empty history is preceded by the start banner.
     */
    public final void addOutgoing(String text) {
        this.lastActivity = System.currentTimeMillis();
        this.lastMessage = text;
        if (((MessageListScreen) this.history).items.isEmpty()) {
            this.announceStart();
        }
        this.history.addMessage((Object) " > ", text);
        if (!this.history.isCurrent()) {
            this.setActive(true);
        }
        MORANGE.instance.alertNow(ChatAccountsScreen.alertDelay, ChatAccountsScreen.bringToForeground, ChatAccountsScreen.enableVibration, ChatAccountsScreen.enableBacklight, ChatAccountsScreen.enableAudioAlert ? ChatAccountsScreen.alertSoundPath : null);
    }

    public final void addNotice(String text) {
        this.history.addMessage((Object) "", text);
    }

    public final void addPicture(Image image, boolean fromMe) {
        if (fromMe) {
            this.addOutgoing(Localizer.translate("Received picture:"));
        }
        this.history.addItem(new Body(this.history, image));
    }

    public final void stop() {
        this.setActive(false);
        this.history.onShow();
    }

    /**
     * For a community peer the text goes to the community interface as a rename and nothing is
     * sent to the account.
     */
    public final void sendText(String text) {
        Vector vector;
        if (this.session.communityId != null) {
            DataSink dataSink = (DataSink) ServiceRegistry.get("CommunityInterface");
            if (dataSink != null) {
                dataSink.renameItem(this.session.communityId, text);
            }
            return;
        }
        (vector = new Vector()).addElement(this.session.account.id);
        vector.addElement(this.session);
        vector.addElement(text);
        ChatAccountsScreen.getInstance().sendRequest((byte) 1, vector, null, 0, null);
    }

    /**
     * The picture is uploaded first, and handleResult then sends the text that comes back as a
     * chat message.
     */
    public final void sendPicture(byte[] data, Image image) {
        Vector vector;
        if (this.session.communityId != null) {
            DataSink dataSink = (DataSink) ServiceRegistry.get("CommunityInterface");
            if (dataSink != null) {
                dataSink.saveItemData(this.session.communityId, data);
            }
            this.addNotice(Localizer.translate("Sent picture:"));
            this.history.addItem(new Body(this.history, image));
            return;
        }
        this.addNotice(new StringBuffer().append(Localizer.translate("Sending picture")).append("...").toString());
        (vector = new Vector()).addElement(Multimedia.getSnapshotFormat());
        vector.addElement(data);
        String requestId = CommonUtils.nextUniqueId();
        // The timer is registered under the request id before sending, so the reply can be routed
        // back to this session.
        MORANGE.instance.session.dispatcher.addHandler(requestId, this);
        MORANGE.instance.session.sendRequest(requestId, 18, 0, new DataPacket().withItems((byte) 7, vector), null);
    }

    /**
     * Only type-7 results are handled; their first value must be a String.
     */
    public final void handleResult(DataPacket packet) {
        if (packet.type == 7) {
            String text = (String) packet.extras.elementAt(0);
            this.sendText(text);
            this.addNotice(text);
        }
    }
}
