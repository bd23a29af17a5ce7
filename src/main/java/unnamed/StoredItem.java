package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stored entry shown as a row: icon, text and an optional second line; ListScreen keeps it as one
 * record (StoredRecord: setHeaderBytes/getHeaderBytes, record id through setRecordId/getId).
 */
public abstract class StoredItem extends DataItem implements StoredRecord, Selectable {

    public StoredItem(MessageListScreen parent) {
        super(parent);
    }

    public abstract Image getIconOrDefault();

    /** The row's text. */
    public abstract String getTitle();

    /** The row's second line ("" for none). */
    public abstract String getSubtitle();

    public abstract boolean sameAs(StoredItem other);

    public final boolean isSame(Selectable other) {
        return other instanceof StoredItem && sameAs((StoredItem) other);
    }

    /** Selecting the row acts on it (its screen decides what that means). */
    public void notifyChanged() {
        parent.handleItemAction(this);
    }

    public boolean isFocusable() {
        return true;
    }

    private int rowWidth;

    /** A row of its own: full width, and the next item starts below it at the indent. */
    public void layout(Font font, int x, int y, int indent, int top, int available) {
        this.x = x;
        this.y = y;
        rowWidth = available;
        width = indent;
        bottomY = baseY = y + getHeight();
    }

    public int getWidth() {
        return rowWidth;
    }

    public int getHeight() {
        Image icon = getIconOrDefault();
        int lines = StringUtil.isEmpty(getSubtitle()) ? 1 : 2;
        return Math.max(icon == null ? 0 : icon.getHeight(), lines * Resources.lineHeight) + 4;
    }

    public void drawItem(Graphics g, int dx, int dy, int w, int h, int offsetY, boolean focused, int highlight) {
        int top = dy + offsetY;
        g.setColor(focused ? Colors.selectionColor : parent.getBackgroundColor());
        g.fillRect(dx + x, top, rowWidth, getHeight());
        int left = dx + x + 2;
        Image icon = getIconOrDefault();
        if (icon != null) {
            g.drawImage(icon, left, top + 2, Graphics.TOP | Graphics.LEFT);
            left += icon.getWidth() + 4;
        }
        g.setFont(Resources.font);
        g.setColor(0);
        String text = StringUtil.orDefault(getTitle(), "");
        g.drawString(text, left, top + 2, Graphics.TOP | Graphics.LEFT);
        if (!StringUtil.isEmpty(getSubtitle())) {
            g.setColor(0x666666);
            g.drawString(getSubtitle(), left, top + 2 + Resources.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
