package unnamed;

/**
 * The members of a chat room (Participants): a row per ChatRoomPeer of the room shown
 * (searchEngines), kept up to date as members enter and leave.
 */
public final class UserListScreen extends MessageListScreen {
    private static UserListScreen instance;
    /** The room whose members are listed. */
    public ChatRoom searchEngines;

    private UserListScreen() {
        super(Localizer.translate("Participants"), null, true);
    }

    public static synchronized UserListScreen historyCommand() {
        if (instance == null) {
            instance = new UserListScreen();
        }
        return instance;
    }

    /** Lists the members of room (again). */
    public final void removeRoom(ChatRoom room) {
        searchEngines = room;
        clearItems();
        synchronized (room.members) {
            for (int i = 0; i < room.members.size(); i++) {
                addUser((ChatRoomPeer) room.members.elementAt(i));
            }
        }
        refreshRooms();
    }

    public final void addUser(ChatRoomPeer peer) {
        peer.parent = this;
        addItem(peer);
        refreshRooms();
    }

    public final void refreshRooms() {
        markRedraw();
        requestRepaintIfAllowed();
    }
}
