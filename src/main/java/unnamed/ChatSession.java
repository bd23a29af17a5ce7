/*
 * Routes one chat's traffic between its peer, its screen and the network. Lines added through
 * addMessage and addIncoming refresh lastActivity and lastMessage, mark the chat unread when its
 * screen is not current, and raise an alert. Notices, info lines and pictures are added to the
 * screen without those side effects. Outgoing text and pictures go through the community interface
 * when the peer has a communityId, and otherwise go out as account or session requests. A picture
 * upload's reply returns through handleResult. dispose undoes the constructor's links, and nothing
 * that reads peer may run after it.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Ties one ChatPeer to its ChatScreen and registers itself with the chat panel list and
 * the packet dispatcher on construction.
 */
public final class ChatSession implements PictureReplyHandler {
    public ChatPeer peer;
    public ChatScreen screen;
    private boolean unread = false;
    /**
     * Emptied by dispose.
     */
    public Vector pending;
    public String lastMessage;
    /**
     * Set at construction and refreshed by addMessage and addIncoming, never by outgoing sends,
     * notices or info lines.
     */
    public long lastActivity;

    public ChatSession(ChatPeer peer) {
        this.pending = new Vector();
        this.lastActivity = System.currentTimeMillis();
        this.peer = peer;
        // The screen is built before the session is registered anywhere, so the buddy list and
        // dispatcher receive a session whose screen already exists.
        this.screen = new ChatScreen(this);
        peer.chat = this;
        BuddyListScreen.getInstance().addPanel(this);
        PacketDispatcher.getInstance().addHandler(this);
    }

    public final void storeLog() {
        ChatHistory.getInstance().store(this);
    }

    /**
     * An unread chat is listed with the new messages, and getIcon shows the alert image while it is set.
     */
    public final void setUnread(boolean unread) {
        this.unread = unread;
        if (unread) {
            BuddyListScreen.getInstance().bringToFront(this);
        } else {
            BuddyListScreen.getInstance().removeUnread(this);
        }
    }

    private void announceStart() {
        this.screen.addMessage(ChatScreen.systemTag, Localizer.translate("Started at") + ": " + TimeFormat.formatTime(System.currentTimeMillis()));
        ServiceRegistry.get("CommunityInterface");
    }

    public final void notifyIfStarted() {
        // Flag 1 is the one setConnected writes for community peers and getIcon reads to choose
        // the normal over the gray image, so the start line is added only while it is set.
        if (this.peer.getFlag((byte) 1) != 0) {
            this.announceStart();
        }
    }

    /**
     * Order matters: it unregisters and removes the UI first, then unlinks the peer, and only
     * afterwards clears peer, since the community removal still needs communityId.
     */
    public final void dispose() {
        PacketDispatcher.getInstance().removeHandler(this);
        BuddyListScreen.getInstance().removePanel(this);
        BuddyListScreen.getInstance().removeUnread(this);
        this.screen.clearItems();
        if (this.peer != null) {
            if (this.peer.communityId != null) {
                BuddyListScreen.getInstance().removeEntry(this.peer);
            }
            this.peer.chat = null;
        }
        CommunityInterface community = (CommunityInterface) ServiceRegistry.get("CommunityInterface");
        // peer is checked again here because it may already have been null on entry, in which case
        // the community is not told about the close.
        if (community != null && this.peer != null && this.peer.communityId != null) {
            community.chatClosed(this.peer.communityId);
        }
        this.peer = null;
        this.pending.removeAllElements();
    }

    public final void refreshView() {
        this.screen.onHide();
    }

    /**
     * This reads peer before the null check, so it must not be called after dispose.
     */
    public final Image getIcon() {
        // Group peers use the group icon and all others the chat icon; that one base is then shown
        // as alert, normal or gray.
        Object object = this.peer.isGroup() ? Resources.GROUP_ICON : Resources.CHAT_ICON;
        // Unread outranks the connection state: an unread chat shows the alert image whether or
        // not flag 1 is set.
        if (this.unread) {
            return Resources.getAlertImage(object);
        }
        if (this.peer != null && this.peer.getFlag((byte) 1) != 0) {
            return Resources.getImage(object);
        }
        return Resources.getGrayImage(object);
    }

    public final void setConnected(boolean connected) {
        // The screen is notified only when connected differs from its online field, so it gets no
        // onOnline or onOffline call when the two already agree.
        if (connected && !this.screen.online) {
            this.screen.onOnline();
        } else if (!connected && this.screen.online) {
            this.screen.onOffline();
        }
        // Only community peers get flag 1 stored; for other peers the flag keeps whatever value it
        // had.
        if (this.peer != null && this.peer.communityId != null) {
            this.peer.setFlag((byte) 1, connected ? (byte) 1 : 0);
        }
    }

    public final void updateContact() {
        this.screen.setTitle(this.peer.getDisplayName());
    }

    public final void addMessage(String senderUin, String text) {
        this.lastActivity = System.currentTimeMillis();
        this.lastMessage = text;
        // The sender is put in front of the text, so sender "123" with text "hi" shows the label
        // "123 > " beside "hi".
        this.screen.addMessage(new StringBuffer().append(senderUin).append(" > ").toString(), text);
        // A message that arrives while this chat's screen is showing is not marked unread.
        if (!this.screen.isCurrent()) {
            this.setUnread(true);
        }
        // The alert fires for every message, even when the chat is on screen; the sound path is
        // passed as null when audio alerts are off.
        MORANGE.instance.alertNow(ChatAccountsScreen.alertDelay, ChatAccountsScreen.bringToForeground, ChatAccountsScreen.enableVibration, ChatAccountsScreen.enableBacklight, ChatAccountsScreen.enableAudioAlert ? ChatAccountsScreen.alertSoundPath : null);
    }

    public final void addInfo(String text) {
        this.screen.addMessage(ChatScreen.systemTag, text);
    }

    public final void addIncoming(String text) {
        this.lastActivity = System.currentTimeMillis();
        this.lastMessage = text;
        // The first line on an empty screen is preceded by the start line with the current time,
        // whatever flag 1 holds, unlike notifyIfStarted.
        if (this.screen.items.isEmpty()) {
            this.announceStart();
        }
        // Incoming lines carry no sender name, only the " > " marker.
        this.screen.addMessage(" > ", text);
        if (!this.screen.isCurrent()) {
            this.setUnread(true);
        }
        MORANGE.instance.alertNow(ChatAccountsScreen.alertDelay, ChatAccountsScreen.bringToForeground, ChatAccountsScreen.enableVibration, ChatAccountsScreen.enableBacklight, ChatAccountsScreen.enableAudioAlert ? ChatAccountsScreen.alertSoundPath : null);
    }

    public final void addNotice(String text) {
        // Uses an empty tag, where addInfo uses the system tag.
        this.screen.addMessage("", text);
    }

    public final void addPicture(Image image, boolean fromMe) {
        if (fromMe) {
            // With fromMe true the caption goes through addIncoming, so it also updates
            // lastActivity, may mark the chat unread and raises an alert; with false only the
            // picture is added.
            this.addIncoming(Localizer.translate("Received picture:"));
        }
        this.screen.addItem(new Body(this.screen, image));
    }

    public final void showChat() {
        this.setUnread(false);
        this.screen.onShow();
    }

    /**
     * For a community peer the text goes to the community interface and nothing is
     * sent to the account.
     */
    public final void sendText(String text) {
        Vector vector;
        // If the registry returns no community interface, the text is dropped without any notice
        // on screen.
        if (this.peer.communityId != null) {
            CommunityInterface community = (CommunityInterface) ServiceRegistry.get("CommunityInterface");
            if (community != null) {
                community.postText(this.peer.communityId, text);
            }
            return;
        }
        (vector = new Vector()).addElement(this.peer.account.id);
        vector.addElement(this.peer);
        vector.addElement(text);
        ChatAccountsScreen.getInstance().sendRequest((byte) 1, vector, null, 0, null);
    }

    public final void sendPicture(byte[] data, Image image) {
        Vector vector;
        if (this.peer.communityId != null) {
            CommunityInterface community = (CommunityInterface) ServiceRegistry.get("CommunityInterface");
            if (community != null) {
                community.postPicture(this.peer.communityId, data);
            }
            // A community picture is shown locally at once, whether or not a community interface
            // was found.
            this.addNotice(Localizer.translate("Sent picture:"));
            this.screen.addItem(new Body(this.screen, image));
            return;
        }
        this.addNotice(new StringBuffer().append(Localizer.translate("Sending picture")).append("...").toString());
        (vector = new Vector()).addElement(SnapshotSupport.getSnapshotFormat());
        vector.addElement(data);
        // The new id ties the upload's reply to this session: the session is registered under it
        // before the request is sent, so the reply always finds a handler.
        String requestId = CommonUtils.nextUniqueId();
        MORANGE.instance.session.dispatcher.addHandler(requestId, this);
        MORANGE.instance.session.sendRequest(requestId, 18, 0, new PicturePacket().withItems((byte) 7, vector), null);
    }

    public final void handleResult(PicturePacket packet) {
        // Only type 7 replies are acted on. Their first extra, cast to String, is sent to the peer
        // through sendText and also shown as a notice. Other types are ignored.
        if (packet.type == 7) {
            String text = (String) packet.extras.elementAt(0);
            this.sendText(text);
            this.addNotice(text);
        }
    }
}
