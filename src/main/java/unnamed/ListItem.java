package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A record of an ItemListScreen: one row of the list (icon, title, a line under it, a value at its
 * right) and one record of its RMS store; its values are in typed slots (PropertyStore).
 */
public abstract class ListItem extends ViewItem implements StatusCodes, Orderable {
    public PropertyStore store = new PropertyStore(this);
    /** The record's id in the store, -1 while it is not stored. */
    public int recordId;
    private int rowWidth;

    public ListItem(MessageListScreen screen, int recordId) {
        // Flag 1: each row starts on a line of its own.
        super(screen, 1);
        this.recordId = recordId;
    }

    /** Slot counts: strings, ints, bytes and booleans. */
    public abstract byte getSortGroup();

    public abstract byte getSubGroup();

    public abstract byte getKind();

    public abstract byte getFlags();

    public abstract Image getIcon();

    /** Writes the record's values (the store record and the wire form are the same). */
    public abstract void write(OutputStream out) throws IOException;

    public abstract void read(InputStream in) throws IOException;

    /** Whether other stands for the same record (for findItem). */
    public abstract boolean matches(ListItem other);

    /** Column 0 is the row's title, 1 the line under it, 2 the value at its right. */
    public String getColumnText(int column) {
        return "";
    }

    public final byte getTypeA() {
        return getSortGroup();
    }

    public final byte getTypeB() {
        return getSubGroup();
    }

    public final byte getTypeD() {
        return 0;
    }

    public final byte getTypeE() {
        return getKind();
    }

    public final byte getTypeF() {
        return getFlags();
    }

    public void reset() {
    }

    public void advance() {
    }

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out);
        return out.toByteArray();
    }

    public final void fromBytes(byte[] data) throws IOException {
        read(new ByteArrayInputStream(data));
    }

    public final String getString(byte key) {
        return store.getString(key);
    }

    public final void setString(byte key, String value) {
        store.setString(key, value);
    }

    public final String getField(byte key) {
        return store.getString(key);
    }

    /** Sets a value the record has; an empty one leaves the field unset (so mergeFrom keeps the other's value). */
    public final void setField(byte key, String value) {
        if (!StringUtil.isEmpty(value)) {
            store.setString(key, value);
        }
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

    public int getWidth2() {
        return rowWidth;
    }

    public int getHeight2() {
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
        int height = getHeight2();
        g.setColor(selected ? Colors.selectionColor : 0xFFFFFF);
        g.fillRect(left, top, rowWidth, height);
        g.setColor(0xCCCCCC);
        g.drawLine(left, top + height - 1, left + rowWidth, top + height - 1);
        Image icon = getIcon();
        g.drawImage(icon, left + 3, top + (height - icon.getHeight()) / 2, 0);
        int textX = left + icon.getWidth() + 7;
        int textWidth = rowWidth - textX - 3;
        String value = getColumnText(2);
        if (!StringUtil.isEmpty(value)) {
            g.setFont(Resources.font);
            g.setColor(0x8FBAE4);
            textWidth -= Resources.font.stringWidth(value) + 4;
            g.drawString(value, left + rowWidth - 3 - Resources.font.stringWidth(value), top + 3 + Resources.textOffsetY, 0);
        }
        String title = getColumnText(0);
        g.setFont(Resources.boldFont);
        g.setColor(0);
        StringUtil.drawClipped(title, 0, title.length(), textWidth, g, textX, top + 3 + Resources.textOffsetY);
        String line = getColumnText(1);
        g.setFont(Resources.font);
        g.setColor(0x808080);
        StringUtil.drawClipped(line, 0, line.length(), rowWidth - textX - 3, g, textX, top + 3 + Resources.boldFont.getHeight() + Resources.textOffsetY);
    }
}
