package unnamed;

/**
 * The community component's hooks for a chat held in a community ("CommunityInterface" in
 * ServiceRegistry), keyed by the chat's community id: show its participants or properties, tell it the
 * chat was closed, send text or a picture to it.
 */
public interface CommunityInterface {
    void showParticipants(String id);

    void showProperties(String id);

    void chatClosed(String id);

    void postText(String id, String text);

    void postPicture(String id, byte[] data);
}
