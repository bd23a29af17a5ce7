package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A stored list entry: a row of a list screen (icon and column texts, unless a subclass draws
 * itself) that is also one record of that screen's store, its values in typed slots (PropertyStore).
 */
public abstract class Peer extends ViewItem implements PropertyOwner {
    public PropertyStore store = new PropertyStore(this);
    private int rowWidth;

    public Peer(MessageListScreen parent) {
        super(parent, 3);
    }

    /** Slot counts of the store: strings, ints, bytes and booleans (none unless a subclass says). */
    public byte getSortGroup() {
        return 0;
    }

    public byte getSubGroup() {
        return 0;
    }

    public byte getKind() {
        return 0;
    }

    public byte getFlags() {
        return 0;
    }

    /** The row's icon. */
    public Image getIcon() {
        return Resources.blankIcon;
    }

    /** Column 0 is the row's title, 1 the line under it, 2 the value at its right. */
    public String getColumnText(int column) {
        return "";
    }

    public final byte getStringCount() {
        return getSortGroup();
    }

    public final byte getIntCount() {
        return getSubGroup();
    }

    public final byte getLongCount() {
        return 0;
    }

    public final byte getByteCount() {
        return getKind();
    }

    public final byte getBoolCount() {
        return getFlags();
    }

    public void advance() {
    }

    public final String getString(byte key) {
        return store.getString(key);
    }

    public final int getInt(byte key) {
        return store.getInt(key);
    }

    public final void setInt(byte key, int value) {
        store.setInt(key, value);
    }

    public void layout(Font font, int x, int y, int indent, int baseY, int width) {
        rowWidth = width;
        super.layout(font, x, y, indent, baseY, width);
    }

    public int getWidth() {
        return rowWidth;
    }

    public int getHeight() {
        return Math.max(getIcon().getHeight(), Resources.boldFont.getHeight() + Resources.font.getHeight()) + 6;
    }

    public boolean isFocusable() {
        return true;
    }

    /** Selecting the row hands it to its screen. */
    public void notifyChanged() {
        parent.handleItemAction(this);
    }

    public void drawItem(Graphics g, int x, int y, int w, int h, int itemY, boolean selected, int highlight) {
        int left = x + this.x;
        int top = y + itemY;
        int height = getHeight();
        g.setColor(selected ? Colors.selectionColor : 0xFFFFFF);
        g.fillRect(left, top, rowWidth, height);
        g.setColor(13421772);
        g.drawLine(left, top + height - 1, left + rowWidth, top + height - 1);
        Image icon = getIcon();
        g.drawImage(icon, left + 3, top + (height - icon.getHeight()) / 2, 0);
        int textX = left + icon.getWidth() + 7;
        int textWidth = rowWidth - textX - 3;
        String value = getColumnText(2);
        if (!StringUtil.isEmpty(value)) {
            g.setFont(Resources.font);
            g.setColor(9419492);
            textWidth -= Resources.font.stringWidth(value) + 4;
            g.drawString(value, left + rowWidth - 3 - Resources.font.stringWidth(value), top + 3 + Resources.textOffsetY, 0);
        }
        String title = getColumnText(0);
        g.setFont(Resources.boldFont);
        g.setColor(0);
        StringUtil.drawClipped(title, 0, title.length(), textWidth, g, textX, top + 3 + Resources.textOffsetY);
        String line = getColumnText(1);
        g.setFont(Resources.font);
        g.setColor(8421504);
        StringUtil.drawClipped(line, 0, line.length(), rowWidth - textX - 3, g, textX, top + 3 + Resources.boldFont.getHeight() + Resources.textOffsetY);
    }
}
