package unnamed;

/**
 * The community component: its "CommunityInterface" (keyed by the room's id) that a room's chat
 * calls, backed by ChatRoomManager: Participants, Properties, the chat closed (leaves the room),
 * send text, send a picture.
 */
public final class CommunityScreens implements CommunityInterface, AppComponent, Keyed {
    private static CommunityScreens instance;

    /** Starts the component: the chat room manager and the CommunityInterface. */
    public static synchronized AppComponent getInstance() {
        if (instance == null) {
            instance = new CommunityScreens();
            ChatRoomManager.ensureInstance();
            ServiceRegistry.register(instance);
        }
        return instance;
    }

    /** Stops the component; returns it, or null when it was not started. */
    public static synchronized AppComponent detachInstance() {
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

    public final void showParticipants(String id) {
        ChatRoom room = room(id);
        if (room != null) {
            UserListScreen.getInstance().showMembers(room);
            UserListScreen.getInstance().onShow();
        }
    }

    public final void showProperties(String id) {
        ChatRoom room = room(id);
        if (room != null) {
            Screen.navigator.activeScreen.showMessage(new StringBuffer(room.name).append("\n").append(Localizer.translate("ID"))
                    .append(": ").append(room.roomId).append("\n").append(Localizer.translate("Users in this chatroom"))
                    .append(": ").append(room.members.size()).toString(), 1);
        }
    }

    public final void chatClosed(String id) {
        ChatRoom room = room(id);
        if (room != null) {
            ChatRoomManager.getInstance().leaveRoom(room);
        }
    }

    public final void postText(String id, String text) {
        ChatRoom room = room(id);
        if (room != null) {
            ChatRoomManager.getInstance().sendToRoom(room, (byte) 0, StringUtil.toBytes(text));
        }
    }

    public final void postPicture(String id, byte[] data) {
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
