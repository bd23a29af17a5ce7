package unnamed;

/**
 * The community component's hooks for a chat held in a community ("CommunityInterface" in
 * ServiceRegistry), keyed by the chat's community id: show its participants (deleteItem) or
 * properties (openItem), tell it the chat was closed (removeItem), send text (renameItem) or a
 * picture (saveItemData).
 */
public interface DataSink {
    void deleteItem(String id);

    void openItem(String id);

    void removeItem(String id);

    void renameItem(String id, String text);

    void saveItemData(String id, byte[] data);
}
