package unnamed;

import java.util.Vector;

/**
 * The chat history: one ChatLog per peer, fed with every line a chat shows (logEntry). A log is
 * kept in the "ChatRec" store when its chat closes and "Save chat history" is on.
 */
public final class ChatHistory extends BaseScreen {
    public static ChatHistory instance;

    private ChatHistory() {
        super(Localizer.translate("History"), -1);
        instance = this;
    }

    public static synchronized ChatHistory getInstance() {
        if (instance == null) {
            new ChatHistory();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.dispose();
            instance = null;
        }
    }

    public final ListItem createItem(int recordId) {
        return new ChatLog(recordId);
    }

    public final String getTypeName() {
        return Localizer.translate("History");
    }

    /** A history has no New. */
    public final void openEditor() {
    }

    public final void addCommands(Vector commands) {
        commands.removeElement(newCommand);
        commands.removeElement(newContactCommand);
    }

    public final void removeItem(ListItem item, boolean notify) {
        detachItem(item);
        removeView(item);
    }

    public final void selectItem(ListItem item) {
        show((ChatLog) item);
    }

    /** The log of the peer whose id is peerId, or null. */
    public final ChatLog findLog(String peerId) {
        synchronized (contacts) {
            for (int i = 0; i < contacts.size(); i++) {
                ChatLog log = (ChatLog) contacts.elementAt(i);
                if (StringUtil.equalsIgnoreCase(log.getField((byte) 0), peerId)) {
                    return log;
                }
            }
        }
        return null;
    }

    /** Adds a line to the log of the chat's peer (a new log when it has none yet). */
    public static void logEntry(ChatSession chat, String line) {
        ChatHistory history = getInstance();
        if (chat == null || chat.peer == null) {
            return;
        }
        ChatLog log = history.findLog(chat.peer.getField((byte) 0));
        if (log == null) {
            log = new ChatLog(-1);
            log.setField((byte) 0, chat.peer.getField((byte) 0));
            log.setField((byte) 1, chat.peer.getName());
            log.setField((byte) 2, chat.peer.getField((byte) 1));
            log.lines.addElement(line);
            history.addUnstored(log);
            return;
        }
        log.lines.addElement(line);
        history.refreshList();
    }

    /** The chat is closing: its log goes to the store when the history is saved. */
    public final void store(ChatSession chat) {
        ChatLog log;
        if (ChatAccountsScreen.saveHistory && chat.peer != null && (log = findLog(chat.peer.getField((byte) 0))) != null) {
            updateItem(log, false);
        }
    }

    /** Shows the log's lines. */
    public final void show(ChatLog log) {
        MessageListScreen screen = new MessageListScreen(log.getColumnText(0), log.getIcon(), true);
        synchronized (log.lines) {
            for (int i = 0; i < log.lines.size(); i++) {
                screen.addTextItem((String) log.lines.elementAt(i), 2);
            }
        }
        screen.onShow();
    }
}
