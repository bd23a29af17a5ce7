/*
 * Focusable check box item with a wrapped text label, drawn inside a MessageListScreen. layout
 * wraps the text once, caches the lines, height and width, and places the box either where the
 * previous item ended or at the start of the next line. drawItem paints the box and the cached
 * lines. notifyChanged toggles the state and tells the parent screen. An item can be built from a
 * typed field stream through readField, and write emits it only when it is checked. Its
 * description is the stored on-value or "on".
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem
extends ViewItem
implements FieldReader {
    public boolean checked;
    /**
     * Line limit passed to drawText when the item is not selected. The default is -1, and selected
     * items always draw with -1.
     */
    private int maxLines;
    /**
     * Kept at zero or above by setIndent.
     */
    private int indent;
    private String text;
    private String onValue;
    private TextWrapper layouter;
    /**
     * Wrapped spans of text. Null means layout must wrap again, which setText forces by clearing
     * it.
     */
    private Vector lines;
    private int contentWidth;
    private int contentHeight;
    private static Image checkedIcon = Resources.getImage(Resources.CHECKED_BOX);
    private static Image uncheckedIcon = Resources.getImage(Resources.UNCHECKED_BOX);
    /**
     * True when wrapping produced a leading Span.EMPTY. That span is dropped and the box is moved
     * to the start of the next line.
     */
    private boolean hasHeaderLine = false;

    private CheckBoxItem(MessageListScreen parent, String text, int flags, boolean checked, int indent, int maxLines) {
        super(parent, flags);
        this.checked = checked;
        this.setText(text);
        this.setIndent(indent);
        this.maxLines = maxLines;
    }

    public CheckBoxItem(MessageListScreen parent, String text, boolean checked) {
        this(parent, text, 3, checked, -1, -1);
    }

    private void setIndent(int indent) {
        if (indent < 0) {
            indent = 0;
        }
        this.indent = indent;
    }

    private void setText(String text) {
        this.text = StringUtil.orDefault(text, "");
        this.lines = null;
        this.contentHeight = 0;
        this.contentWidth = 0;
    }

    /**
     * The first argument sets width and x, and the second sets bottomY, y and baseY. If the box
     * would cross lineWidthLimit, x and y move to the third and fourth arguments. For example, x
     * 200 plus 4 plus a 12-pixel icon gives 216, which exceeds a limit of 210, so the box moves.
     */
    public final void layout(Font font, int viewportWidth, int x, int y, int frameLayout, int lineWidthLimit) {
        this.width = viewportWidth;
        this.x = viewportWidth;
        this.bottomY = x;
        this.y = x;
        this.baseY = x;
        if (this.x + 4 + checkedIcon.getWidth() > lineWidthLimit) {
            this.x = y;
            this.y = frameLayout;
        }
        if (this.lines == null) {
            this.contentHeight = 0;
            this.layouter = new TextWrapper();
            this.lines = new Vector();
            // Text width is the limit minus 14 pixels of padding and the icon. A limit of 240 with
            // a 12-pixel icon wraps at 214.
            int width = lineWidthLimit - 8 - 4 - 2 - CheckBoxItem.checkedIcon.getWidth();
            this.layouter.wrap(this.text, this.lines, font, this.x, width, -1, -1, -1);
            this.layouter = null;
            if (this.lines.isEmpty() || this.lines.firstElement() != Span.EMPTY) {
                this.hasHeaderLine = false;
            } else {
                this.hasHeaderLine = true;
                this.lines.removeElementAt(0);
            }
            // Height is 4 plus whichever is taller, the icon or the lines. Three lines of a
            // 14-pixel font with a 12-pixel icon give 4 + 42 = 46.
            this.contentHeight = 4 + Math.max(checkedIcon.getHeight(), this.lines.size() * font.getHeight());
        }
        if (this.hasHeaderLine) {
            this.x = y;
            this.y = frameLayout;
        }
        this.baseY = this.y + this.contentHeight;
        // Flag 2 makes the item span the whole line, so the width reported is the full limit.
        if ((this.flags & 2) != 0) {
            this.width = y;
            this.bottomY = this.baseY;
            this.contentWidth = lineWidthLimit;
            return;
        }
        // With no text, only the box occupies space: x plus icon width plus 6.
        if (this.lines.isEmpty()) {
            this.width = this.x;
            this.width += 4 + uncheckedIcon.getWidth() + 2;
            this.contentWidth = this.width - this.x;
            return;
        }
        this.bottomY = this.y + font.getHeight() * (this.lines.size() - 1);
        Span span = (Span)this.lines.elementAt(this.lines.size() - 1);
        int x2 = font.substringWidth(this.text, span.start, span.length());
        // Only a single line includes the box position and icon in its padding. For x 10, a
        // 12-pixel icon and 50 pixels of text: padding is 10+12+6+8 = 36, width is 86, and
        // contentWidth is 36. With more lines, padding is 8 and contentWidth is the full limit.
        int padding = (this.lines.size() == 1 ? this.x + CheckBoxItem.uncheckedIcon.getWidth() + 4 + 2 : 0) + 8;
        this.width = x2 + padding;
        if (this.lines.size() == 1) {
            this.contentWidth = padding;
        } else {
            this.contentWidth = lineWidthLimit;
        }
    }

    public final int getMinWidth() {
        // layout clears layouter right after wrapping, so this is non-zero only while a wrap is in
        // progress.
        return this.layouter == null ? 0 : this.layouter.getProcessed();
    }

    public final int getMinHeight() {
        // Returns the text length, or 1 for empty text.
        return StringUtil.isEmpty(this.text) ? 1 : this.text.length();
    }

    public final void reset() {
        // Stops a wrap still in progress. Nothing happens if no wrap is running.
        if (this.layouter != null) {
            this.layouter.stop();
        }
    }

    public final int getHeight() {
        return this.contentHeight;
    }

    public final int getWidth() {
        return this.contentWidth;
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Before layout, or when there are no lines, the superclass test is used. Otherwise the first
     * line's area starts at x and includes the icon width, later lines start at 0, and each line
     * is Resources.lineHeight tall.
     */
    public final boolean hitTest(int x, int y) {
        if (this.lines == null || this.lines.isEmpty()) {
            return super.hitTest(x, y);
        }
        int baseY = this.y;
        int w = CheckBoxItem.uncheckedIcon.getWidth();
        for (int i = 0; i < this.lines.size(); ++i) {
            Span span = (Span)this.lines.elementAt(i);
            int lineLeft = i == 0 ? this.x : 0;
            int lineW = (i == 0 ? w : 0) + Resources.font.substringWidth(this.text, span.start, span.length());
            if (CommonUtils.containsPoint(x, y, lineLeft, baseY, lineW, Resources.lineHeight)) {
                return true;
            }
            baseY += Resources.lineHeight;
        }
        return false;
    }

    public final void drawItem(Graphics g, int x0, int y0, int x1, int y1, int insetY, boolean selected, int descriptionIndent) {
        int numLines = this.lines == null ? 0 : this.lines.size();
        int x = x0 + 4;
        int y = y0 + insetY + 1;
        this.getFont();
        Image image = this.checked ? checkedIcon : uncheckedIcon;
        int iconX = x + this.x;
        int iconY = y;
        int imageWidth = image.getWidth();
        // The box is drawn at x0 + 4 + x. When selected, a rectangle one pixel larger on each side
        // outlines it.
        g.drawImage(image, iconX, iconY, 0);
        if (selected) {
            g.setColor(Colors.selectionColor);
            int rectX = iconX - 1;
            int rectY = iconY - 1;
            g.drawRect(rectX, rectY, imageWidth + 1, image.getHeight() + 1);
        }
        for (int i = 0; i < numLines; ++i) {
            // Drawing stops once y reaches y0 + y1, so lines below that point are skipped.
            if (y >= y0 + y1) break;
            Span span = (Span)this.lines.elementAt(i);
            int datey = y;
            // The first line starts after the box with 4 pixels of gap. Later lines start at
            // descriptionIndent and lose twice that indent from their width.
            int offset = i == 0 ? this.x + 2 + checkedIcon.getWidth() + 2 : descriptionIndent;
            int textX = x + offset;
            int textWidth = x1 - (i == 0 ? 0 : descriptionIndent * 2);
            y += span.drawText(g, this.text, textX, datey, this.indent, selected ? -1 : this.maxLines, this.parent.sortOrder, selected ? Colors.selectionColor : -1, this.flags, textWidth);
        }
    }

    /**
     * Toggles first, so the parent's onItemSelected already sees the new state.
     */
    public final void notifyChanged() {
        this.checked = !this.checked;
        this.parent.onItemSelected(this);
        this.parent.markRedraw();
        this.parent.refresh();
    }

    public final String getDescription() {
        if (this.checked) {
            return StringUtil.orDefault(this.onValue, "on");
        }
        return "";
    }

    /**
     * Unchecked boxes write nothing, so only checked ones are serialized by ViewItem.write.
     */
    public final void write(OutputStream os) throws IOException {
        if (!this.checked) {
            return;
        }
        super.write(os);
    }

    /**
     * Starts as an unchecked, empty item with flags 0. readEntries then applies each stored field
     * through readField.
     */
    public CheckBoxItem(MessageListScreen parent, InputStream is) throws IOException {
        this(parent, null, 0, false, -1, -1);
        CommonUtils.readEntries(is, this);
    }

    /**
     * Type 1 sets raw text through ViewItem. Type 2 sets the label and drops the cached layout.
     * Type 3 is checked only when the content is non-null and its first byte is 1. Type 4 sets the
     * on-value, 84 sets the line limit, and 85 sets the indent, clamped to zero. Every other type
     * goes to ViewItem.
     */
    public final void readField(byte type, byte[] content) throws IOException {
        switch (type) {
            case 1: {
                this.setRawText(StringUtil.fromBytes(content));
                break;
            }
            case 2: {
                this.setText(StringUtil.fromBytes(content));
                break;
            }
            case 3: {
                this.checked = content != null && content[0] == 1;
                break;
            }
            case 4: {
                this.onValue = StringUtil.fromBytes(content);
                break;
            }
            case 84: {
                this.maxLines = CommonUtils.bytesToInt(content);
                break;
            }
            case 85: {
                this.setIndent(CommonUtils.bytesToInt(content));
                break;
            }
            default: {
                super.readField(type, content);
                break;
            }
        }
    }
}
