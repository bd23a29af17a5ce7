package unnamed;

public interface PageLoadListener {
    /**
     * Called with the page when a page load has built its items.
     */
    public void onPageLoaded(MessageListScreen page);

    /**
     * Called when a batch of the page's images has been applied.
     */
    public void onImagesApplied();
}
