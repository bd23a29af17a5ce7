package unnamed;

/**
 * The members of a chat room (Participants): a row per ChatRoomPeer of the room shown
 * (shownRoom), kept up to date as members enter and leave.
 */
public final class UserListScreen extends MessageListScreen {
    private static UserListScreen instance;
    /** The room whose members are listed. */
    public ChatRoom shownRoom;

    private UserListScreen() {
        super(Localizer.translate("Participants"), null, true);
    }

    public static synchronized UserListScreen getInstance() {
        if (instance == null) {
            instance = new UserListScreen();
        }
        return instance;
    }

    /** Lists the members of room (again). */
    public final void showMembers(ChatRoom room) {
        shownRoom = room;
        clearItems();
        synchronized (room.members) {
            for (int i = 0; i < room.members.size(); i++) {
                addUser((ChatRoomPeer) room.members.elementAt(i));
            }
        }
        repaintList();
    }

    public final void addUser(ChatRoomPeer peer) {
        peer.parent = this;
        addItem(peer);
        repaintList();
    }

    public final void repaintList() {
        markRedraw();
        requestRepaintIfAllowed();
    }
}
