package unnamed;

/**
 * The community component: its "CommunityInterface" (a DataSink keyed by the room's id) that a
 * room's chat calls, backed by ChatRoomManager: Participants (deleteItem), Properties (openItem),
 * the chat closed (removeItem, leaves the room), send text (renameItem), send a picture (saveItemData).
 */
public final class CommunityScreens implements DataSink, TabListener, Keyed {
    private static CommunityScreens instance;

    /** Starts the component: the chat room manager and the CommunityInterface. */
    public static synchronized TabListener firstScreen() {
        if (instance == null) {
            instance = new CommunityScreens();
            ChatRoomManager.ensureInstance();
            ServiceRegistry.register(instance);
        }
        return instance;
    }

    /** Stops the component; returns it, or null when it was not started. */
    public static synchronized TabListener secondScreen() {
        CommunityScreens stopped = instance;
        if (stopped != null) {
            ServiceRegistry.unregister(stopped);
            ChatRoomManager.dispose();
            instance = null;
        }
        return stopped;
    }

    public final String getName() {
        return "CommunityInterface";
    }

    private static ChatRoom room(String id) {
        return ChatRoomManager.getInstance().findRoom(id);
    }

    public final void deleteItem(String id) {
        ChatRoom room = room(id);
        if (room != null) {
            UserListScreen.historyCommand().removeRoom(room);
            UserListScreen.historyCommand().onShow();
        }
    }

    public final void openItem(String id) {
        ChatRoom room = room(id);
        if (room != null) {
            Screen.navigator.activeScreen.showMessage(new StringBuffer(room.name).append("\n").append(Localizer.translate("ID"))
                    .append(": ").append(room.roomId).append("\n").append(Localizer.translate("Users in this chatroom"))
                    .append(": ").append(room.members.size()).toString(), 1);
        }
    }

    public final void removeItem(String id) {
        ChatRoom room = room(id);
        if (room != null) {
            ChatRoomManager.getInstance().leaveRoom(room);
        }
    }

    public final void renameItem(String id, String text) {
        ChatRoom room = room(id);
        if (room != null) {
            ChatRoomManager.getInstance().sendToRoom(room, (byte) 0, StringUtil.toBytes(text));
        }
    }

    public final void saveItemData(String id, byte[] data) {
        ChatRoom room = room(id);
        if (room != null) {
            ChatRoomManager.getInstance().sendToRoom(room, (byte) 2, data);
        }
    }

    public final void setUser(String username) {
    }

    public final void activate() {
    }

    public final void stop() {
    }

    public final void pause() {
    }

    public final void open() {
    }

    public final String getTitle() {
        return Localizer.translate("Community");
    }
}
