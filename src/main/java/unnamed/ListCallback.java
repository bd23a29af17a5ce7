package unnamed;

public interface ListCallback {
    /**
     * Called with the list when an item is chosen.
     */
    public void onSelect(MessageListScreen messageListScreen);

    /**
     * Called when the list is closed without a choice.
     */
    public void onDismiss();
}
