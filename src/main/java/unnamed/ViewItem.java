/*
 * Base type for items laid out in a MessageListScreen. layout records position and size, and
 * render draws only after paint has run layout at least once. readElement builds a subclass chosen
 * by a type byte read from a stream. readField then stores tagged byte fields into the text fields
 * and flag bits. Subclasses supply drawing, size and focusability.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ViewItem {
    /**
     * Fonts are copied from Resources when the class is initialized, so later changes there are
     * not seen.
     */
    public static Font defaultFont = Resources.font;
    public static Font boldFont = Resources.boldFont;
    public static Font largeFont = Resources.largeFont;

    public String label;
    public String titleText;
    public String subtitle;
    public String bodyText;
    public Object data;
    /**
     * Bit 0x80 selects the large font and 0x10 the bold one; readField ORs bytes into this at
     * shifts of 0, 2 and 4.
     */
    public int flags;
    public int bottomY;
    public int highlight;
    public int baseY;
    public MessageListScreen parent;
    public boolean visible = true;

    public int x, y;
    public int width;
    /**
     * State 1 makes the item unselectable even while it is visible and focusable.
     */
    public byte state = 0;
    public String fitText;
    public String text;

    public ViewItem(MessageListScreen parent, int flags) {
        this.parent = parent;
        this.flags = flags;
    }

    public final void setVisible(boolean visible) {
        setVisibleRedraw(visible, true);
    }

    /**
     * A repaint is requested only when redraw is true and the item has a parent.
     */
    public final void setVisibleRedraw(boolean visible, boolean redraw) {
        this.visible = visible;
        if (redraw && (parent != null)) {
            parent.requestRepaintIfAllowed();
        }
    }

    public final void addFlags(int flags) {
        this.flags |= flags;
    }

    public final ViewItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getDescription() {
        return "";
    }

    public final String getText() {
        return StringUtil.nullToEmpty(text);
    }

    public void setRawText(String text) {
        this.text = text;
    }

    /**
     * Text is cut at the index returned by fitIndex for the limit getViewHeight() minus the
     * ellipsis width minus 4, then "..." is appended. If that index is 10 for a 25-character
     * string, fitText is the first 10 characters plus "...". Text that already fits is kept whole.
     */
    public final void setFittedText(String text) {
        fitText = text;
        if (!StringUtil.isEmpty(text)) {
            int i;
            if ((i = StringUtil.fitIndex(text, 0, text.length(), Resources.font,
                    MessageListScreen.getViewHeight() - StringUtil.ellipsisWidth - 4)) < text.length()) {
                fitText = text.substring(0, i) + "...";
            }
        }
    }

    public final ViewItem setData(Object data) {
        this.data = data;
        return this;
    }

    public final Font getFont() {
        // The large font wins over bold: flags 0x90 give the large font.
        if ((flags & 0x80) != 0) {
            return largeFont;
        } else if ((flags & 0x10) != 0) {
            return boldFont;
        } else {
            return defaultFont;
        }
    }

    public boolean drawing = false;

    public final void paint(int x, int y, int w, int h, int lineHeight) {
        // drawing stays false while layout runs, so render calls made during layout only record
        // the highlight and draw nothing.
        drawing = false;
        layout(getFont(), x, y, w, h, lineHeight);
        drawing = true;
    }

    public void layout(Font font, int x, int y, int w, int h, int lineHeight) {
        this.x = x;
        this.y = y;
        this.width = w;
        // baseY and bottomY both become the item's bottom edge: y 40 with height 20 gives 60.
        baseY = bottomY = this.y + getHeight();
    }

    public boolean hitTest(int x, int y) {
        return CommonUtils.containsPoint(x, y, this.x, this.y, getWidth(), getHeight());
    }

    public void reset() {
    }

    public int getMinWidth() {
        return 100;
    }

    public int getMinHeight() {
        return 100;
    }

    /**
     * Returns selectedY for directions 5 or 6 when currentY plus the visible height is past top,
     * and for directions 1 or 2 when currentY is negative; otherwise it returns -1.
     */
    public final int resolveScroll(int direction, int currentY, int top, int selectedY) {
        if (((direction == 6) || (direction == 5)) &&
                (currentY + getVisibleHeight() > top)) {
            return selectedY;
        }
        if (((direction == 1) || (direction == 2)) &&
                (currentY < 0)) {
            return selectedY;
        }
        return -1;
    }

    public final boolean isSelectable() {
        return ((this.state != 1) && this.visible) && isFocusable();
    }

    public final int getVisibleHeight() {
        if (this.visible) {
            return getHeight();
        }
        return 0;
    }

    public final int getVisibleWidth() {
        if (this.visible) {
            return getWidth();
        }
        return 0;
    }

    public void notifyChanged() {
        // Reports to the parent only when a label is set.
        if (!StringUtil.isEmpty(this.label)) {
            this.parent.handleItemAction(this);
        }
    }

    public final boolean containsPoint(int x, int y) {
        return hitTest(x, y);
    }

    public final void render(Graphics graphics, int x, int y, int width, int height, int disabled, boolean clip, int value) {
        // The highlight is stored even when nothing is drawn, so the next drawing pass uses it.
        this.highlight = value;
        if (!this.drawing) {
            return;
        }
        graphics.setFont(getFont());
        drawItem(graphics, x, y, width, height, disabled, clip, value);
    }

    public abstract void drawItem(Graphics g, int x, int y, int w, int h, int disable, boolean clip, int highlight);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean isFocusable();

    public static ViewItem readElement(MessageListScreen parent, InputStream mdl) {
        ViewItem item = null;
        try {
            // The first byte picks the subclass, which reads the rest of its data from the stream.
            // A type-5 Body is kept only if it has an image, text or label, but type 102 keeps it
            // unconditionally. Unknown types drain the stream and yield null. An exception during
            // construction also yields null, because item is assigned only after the constructor
            // returns.
            switch (mdl.read()) {
                case 1:
                    item = new StyledItem(parent, mdl);
                    break;

                case 2:
                    item = new SeparatorItem(parent, mdl);
                    break;

                case 3:
                    item = new ButtonItem(parent, mdl);
                    break;
                case 4:
                    item = new CheckBoxItem(parent, mdl);
                    break;

                case 5:
                    Body body = new Body(parent, mdl);
                    if ((body.image != null) || (!StringUtil.isEmpty(body.text)) ||
                            !(StringUtil.isEmpty(body.label))) {
                        item = body;
                    }
                    break;
                case 6:
                    item = new TextItem(parent, mdl);
                    break;

                case 7:
                    item = new ChoiceItem(parent, mdl);
                    break;

                case 8:
                    item = new InfoItem(parent, mdl);
                    break;
                case 101:
                    item = new MenuItem(parent,mdl);
                    break;
                case 102:
                    item = new Body(parent,mdl);
                    break;
                case 103:
                    item = new ListItemView(parent,mdl);
                    break;

                case 104:
                    item =  new ListRow(parent, mdl);
                    break;
                default:
                    CommonUtils.readAllBytes(mdl);
            }
        } catch (Exception ex) {
        }
        return item;
    }

    public void write(OutputStream mdl) throws IOException {
        // Writes text and then description, each as short-prefixed bytes; nothing is written when
        // the text is empty.
        if (!StringUtil.isEmpty(getText())) {
            CommonUtils.writeShortPrefixedBytes(mdl, StringUtil.toBytes(getText()));
            CommonUtils.writeShortPrefixedBytes(mdl, StringUtil.toBytes(getDescription()));
        }
    }

    public void readField(byte tag, byte[] bytes) throws IOException {
        // Unknown tags are ignored. Tags 100 and 102 are decoded and then discarded.
        switch (tag) {
            case (byte) 103:
                this.setFittedText(StringUtil.fromBytes(bytes));
                return;
            case (byte) 101:
                this.subtitle = StringUtil.fromBytes(bytes);
                return;
            case (byte) 87:
                this.titleText = StringUtil.fromBytes(bytes);
                return;
            case (byte) 81:
                // Tags 81, 82 and 83 OR the first byte at shifts 0, 2 and 4: a byte of 1 under tag
                // 82 sets 0x04.
                this.flags |= bytes[0];
                return;
            case (byte) 82:
                this.flags |= bytes[0] << 2;
                return;
            case (byte) 83:
                this.flags |= bytes[0] << 4;
                return;
            case (byte) 80:
                this.bodyText = StringUtil.fromBytes(bytes);
                return;
            case (byte) 86:
                this.setLabel(StringUtil.fromBytes(bytes));
                return;
            case (byte) 100:
                StringUtil.fromBytes(bytes);
                return;
            case (byte) 102:
                StringUtil.fromBytes(bytes);
                return;
        }
    }
}
