package unnamed;

/**
 * Turns pointer events on a list screen into focus, drag scrolling and clicks: a press focuses
 * the item under the pointer, a drag past a few pixels scrolls the list with the pointer, and a
 * release that was not a drag clicks the item.
 */
public final class PointerTracker {
    private static final int DRAG_THRESHOLD = 6;
    private MessageListScreen target;
    private int startY;
    private int lastY;
    private boolean dragging;

    public final void setTarget(MessageListScreen screen) {
        target = screen;
    }

    public final void pointerPressed(int x, int y) {
        startY = lastY = y;
        dragging = false;
        if (target != null) {
            target.handlePointerTap(x, y, 1);
        }
    }

    public final void pointerDragged(int x, int y) {
        if (!dragging && Math.abs(y - startY) > DRAG_THRESHOLD) {
            dragging = true;
        }
        if (dragging && target != null) {
            target.scrollTo(target.scrollY + lastY - y);
            lastY = y;
        }
    }

    public final void pointerReleased(int x, int y) {
        if (!dragging && target != null) {
            target.handlePointerTap(x, y, 2);
        }
        dragging = false;
    }
}
