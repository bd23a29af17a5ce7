package unnamed;

/**
 * Runs the click on a tapped list item; MessageListScreen posts it with Display.callSerially so
 * the item's action runs on the UI thread after the tap has been painted.
 */
public final class ClickRunnable implements Runnable {
    public ViewItem item;

    public final void run() {
        ViewItem clicked = item;
        item = null;
        if (clicked != null) {
            clicked.notifyChanged();
        }
    }
}
