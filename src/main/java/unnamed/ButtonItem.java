package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A button row of a list. It runs its screen command when it has one; otherwise mode 1 closes
 * the page and mode 2 opens its link (label, with subtitle as the target). Stream tags: 1
 * caption, 2 mode byte; the common ViewItem tags follow.
 */
public final class ButtonItem extends ViewItem implements FieldReader {
    public Command command;
    public int mode;
    private String caption;
    /**
     * Place in a run of buttons: 1 first, 2 last, 0 in between; only the outer ends are rounded.
     */
    private int position;
    private int rowWidth;
    private int rowHeight;

    public ButtonItem(MessageListScreen parent, Command command, int position) {
        super(parent, 3);
        this.command = command;
        this.position = position;
        this.caption = command.getLabel();
    }

    public ButtonItem(MessageListScreen parent, InputStream in) throws IOException {
        super(parent, 3);
        this.position = 3;
        CommonUtils.readEntries(in, this);
    }

    /**
     * Always a block row: a zero start x gets a 5 pixel margin on each side, and the next item
     * starts below.
     */
    public final void layout(Font font, int x, int y, int nextX, int nextY, int maxX) {
        if (x == 0) {
            x = 5;
            maxX -= 10;
        }
        this.x = x;
        this.y = y;
        rowWidth = maxX;
        rowHeight = font.getHeight() + 8;
        baseY = bottomY = y + rowHeight;
        width = nextX;
    }

    public final int getHeight() {
        return rowHeight;
    }

    public final int getWidth() {
        return rowWidth;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void notifyChanged() {
        parent.handleItemAction(this);
    }

    public final void drawItem(Graphics g, int x, int y, int w, int h, int offsetY, boolean selected, int indent) {
        int left = x + this.x;
        int top = y + offsetY;
        int fill = selected ? Colors.selectionColor : 0xF0F0F0;
        g.setColor(fill);
        g.fillRoundRect(left, top, rowWidth, rowHeight, 10, 10);
        g.setColor(0xCCCCCC);
        g.drawRoundRect(left, top, rowWidth, rowHeight, 10, 10);
        // Square off the corners that join the neighbouring buttons.
        if ((position & 1) == 0) {
            g.setColor(fill);
            g.fillRect(left + 1, top, rowWidth - 1, 10);
            g.setColor(0xCCCCCC);
            g.drawLine(left, top, left + rowWidth, top);
            g.drawLine(left, top, left, top + 10);
            g.drawLine(left + rowWidth, top, left + rowWidth, top + 10);
        }
        if ((position & 2) == 0) {
            g.setColor(fill);
            g.fillRect(left + 1, top + rowHeight - 10, rowWidth - 1, 10);
            g.setColor(0xCCCCCC);
            g.drawLine(left, top + rowHeight, left + rowWidth, top + rowHeight);
            g.drawLine(left, top + rowHeight - 10, left, top + rowHeight);
            g.drawLine(left + rowWidth, top + rowHeight - 10, left + rowWidth, top + rowHeight);
        }
        String text = StringUtil.nullToEmpty(caption);
        g.setColor(0);
        g.drawString(text, left + Math.max(4, (rowWidth - g.getFont().stringWidth(text)) / 2),
                top + (rowHeight - g.getFont().getHeight()) / 2, 0);
    }

    public final void readField(byte tag, byte[] data) throws IOException {
        switch (tag) {
            case 1:
                caption = StringUtil.fromBytes(data);
                break;
            case 2:
                mode = (data == null || data.length == 0) ? 0 : data[0];
                break;
            default:
                super.readField(tag, data);
        }
    }
}
