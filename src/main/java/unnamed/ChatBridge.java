package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Registers the chat component's "ChatInterface" (a view is a ChatSession whose peer is the
 * owner's chat) and the "moim" links: moim:ShowAccounts lists the chat accounts,
 * moim:ShowAccounts&lt;type&gt; those of one network.
 */
public final class ChatBridge implements ChatInterface, SchemeHandler, Keyed {
    private static ChatBridge instance;

    public static void attach() {
        if (instance != null) {
            return;
        }
        instance = new ChatBridge();
        ServiceRegistry.register(instance);
        MessageListScreen.registerHandler("moim", instance);
    }

    public static void detach() {
        ServiceRegistry.unregister(instance);
        MessageListScreen.unregisterHandler("moim", instance);
        instance = null;
    }

    public final String getName() {
        return "ChatInterface";
    }

    /** A chat window whose peer is the owner's chat (a chat room: its id is the community id). */
    public final Object createView(String title, Object owner) {
        ChatBuddy peer = new ChatBuddy();
        peer.communityId = owner instanceof ChatRoom ? String.valueOf(((ChatRoom) owner).roomId) : title;
        peer.setField((byte) 0, title);
        peer.setFlag((byte) 1, (byte) 1);
        ChatSession chat = new ChatSession(peer);
        chat.setConnected(true);
        return chat;
    }

    public final void appendMessage(Object view, String text) {
        ((ChatSession) view).addInfo(text);
    }

    public final void showView(Object view) {
        ((ChatSession) view).showChat();
    }

    public final void showMessage(Object view, String sender, String text) {
        ((ChatSession) view).addMessage(sender, text);
    }

    public final void showImage(Object view, Image image, byte[] data, boolean fromMe) {
        ((ChatSession) view).addPicture(image, fromMe);
    }

    public final boolean handleSchemeUrl(String url) {
        if (!StringUtil.startsWith(url, "moim:ShowAccounts")) {
            return false;
        }
        String type = url.substring("moim:ShowAccounts".length());
        ChatAccountsScreen accounts = ChatAccountsScreen.getInstance();
        if (type.length() > 0) {
            try {
                accounts.filterByType(new Byte(Byte.parseByte(type)));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        accounts.onShow();
        return true;
    }
}
