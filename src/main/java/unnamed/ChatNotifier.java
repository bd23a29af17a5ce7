package unnamed;

import Main.MORANGE;

import java.util.TimerTask;

/**
 * Keeps the user aware of unread chat messages: the home screen's status follows them, and while
 * one is unread the chat alert repeats (at most once a minute).
 */
public final class ChatNotifier extends TimerTask {
    private static ChatNotifier instance;

    public static synchronized void start() {
        if (instance == null) {
            instance = new ChatNotifier();
            MORANGE.instance.timer.schedule(instance, 30000L, 30000L);
        }
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.cancel();
            instance = null;
        }
    }

    public static synchronized ChatNotifier getInstance() {
        return instance != null ? instance : new ChatNotifier();
    }

    /** chat has a new message. */
    public final void notifyChange(ChatSession chat) {
        MORANGE.updateHomeStatus();
    }

    /** A chat's messages were read. */
    public final void clearNotifications() {
        MORANGE.updateHomeStatus();
    }

    public final void run() {
        BuddyListScreen chats = BuddyListScreen.instance;
        if (chats != null && !chats.unreadChats.isEmpty()) {
            MORANGE.instance.alertIfDue(60000, ChatAccountsScreen.alertDelay, false, ChatAccountsScreen.enableVibration,
                    ChatAccountsScreen.enableBacklight, ChatAccountsScreen.enableAudioAlert ? ChatAccountsScreen.alertSoundPath : null);
        }
    }
}
