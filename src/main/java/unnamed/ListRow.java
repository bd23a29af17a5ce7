/*
 * Draws one row of a message list. Except for kind 2 spacers, a row is a rounded box with an
 * optional header bar holding its text and a checkbox icon. Rows are built directly or from a
 * stream of tagged fields through readField. layout places the row and fixes rowWidth, and
 * drawItem uses it. The icon also serves as state: checked, unchecked, or iconNone for rows
 * without a toggle, and notifyChanged switches between the first two.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Kind 2 rows are spacers that only take part in layout and draw nothing. rowFlags bits: 0x2
 * grid group, 0x4 divider, 0x8 collapsed.
 */
public final class ListRow extends ViewItem implements FieldReader
{
    /**
     * -1 selects the default fill colour in drawItem; a stream field can set another colour.
     */
    private int bgColor;
    private static final Image iconUnchecked = Resources.getImage(Resources.UNCHECKED_BOX);
    private static final Image iconChecked = Resources.getImage(Resources.CHECKED_BOX);
    private static final Image iconNone = Resources.emptyImage;
    public Image icon;
    public byte kind;
    public String text;
    public byte alignment;
    /**
     * drawItem uses this as the box height. The constructor sets it to 0 and the shown code does
     * not change it.
     */
    public int height;
    public int rowFlags;
    /**
     * Set by layout to the available width, and to 0 for spacers; drawItem sizes the box, header
     * and text from it.
     */
    private int rowWidth;
    
    public ListRow(final MessageListScreen parent, final String text, final int bgColor, final boolean checked, final byte kind) {
        super(parent, 3);
        this.bgColor = -1;
        this.rowWidth = 0;
        this.text = text;
        this.bgColor = bgColor;
        this.icon = (checked ? iconChecked : iconUnchecked);
        this.kind = kind;
        this.height = 0;
    }
    
    public final boolean isGridGroup() { return (this.rowFlags & 0x2) != 0x0; }
    
    public final boolean isDivider() { return (this.rowFlags & 0x4) != 0x0; }
    
    private boolean isCollapsed() { return (this.rowFlags & 0x8) != 0x0; }
    
    public final ListRow setFlags(final int rowFlags) {
        this.rowFlags = rowFlags;
        return this;
    }
    
    /**
     * Spacers are shifted down by 2 and end 8 below top unless collapsed. Other rows starting at x
     * 0 are indented 5 and lose 10 of width: x 0 with availableWidth 240 gives x 5 and rowWidth
     * 230.
     */
    public final void layout(final Font font, int x, final int y, final int width, final int top, int availableWidth) {
        int rowWidth;
        if (this.kind == 2) {
            this.x = x;
            this.width = width;
            this.y = y + (this.isCollapsed() ? 0 : 2);
            this.baseY = this.bottomY = top + (this.isCollapsed() ? 0 : 8);
            rowWidth = 0;
        }
        else {
            if (x == 0) {
                x = 5;
                availableWidth -= 10;
            }
            this.x = x;
            this.y = y;
            this.width = width;
            // A collapsed row takes no vertical space; otherwise it is its visible height plus 2.
            this.bottomY = y + (this.isCollapsed() ? 0 : (this.getVisibleHeight() + 2));
            this.baseY = this.bottomY;
            rowWidth = availableWidth;
        }
        this.rowWidth = rowWidth;
    }
    
    public static int getPadding() { return 9; }
    
    /**
     * True for iconNone as well as checked, so rows without a toggle still get the filled box in
     * drawItem.
     */
    public final boolean isIconOn() { return this.icon == ListRow.iconChecked || this.icon == ListRow.iconNone; }
    
    public final int getHeight() {
        if (this.kind != 2) {
            // 8 plus the taller of the icon and the font when text exists: icon 16 and font 20
            // give 28, and a row without text gives 8.
            return 8 + (StringUtil.isEmpty(this.text) ? 0 : Math.max(this.icon.getHeight(), Resources.font.getHeight()));
        }
        // A spacer's height comes from the positions layout set.
        return this.baseY - this.y;
    }
    
    public final int getWidth() { return (this.kind == 2) ? 0 : this.rowWidth; }
    
    /**
     * Only kind 1 rows that have a toggle and are not collapsed can take focus.
     */
    public final boolean isFocusable() { return this.kind == 1 && this.icon != ListRow.iconNone && !this.isCollapsed(); }
    
    /**
     * Rows with iconNone ignore this. Others flip between checked and unchecked, then ask the
     * parent to repaint and refresh.
     */
    public final void notifyChanged() {
        if (this.icon == ListRow.iconNone) {
            return;
        }
        this.icon = ((this.icon == ListRow.iconUnchecked) ? ListRow.iconChecked : ListRow.iconUnchecked);
        this.parent.requestRepaintIfAllowed();
        this.parent.refresh();
    }
    
    public final ListRow setIconEnabled(final boolean b) {
        // true sets iconNone, which hides the toggle; false sets the checked box.
        this.icon = (b ? ListRow.iconNone : ListRow.iconChecked);
        this.parent.requestRepaintIfAllowed();
        this.parent.refresh();
        return this;
    }
    
    public final void drawItem(final Graphics graphics, final int x, final int y, final int width, final int height, final int offsetY, final boolean selected, final int padding) {
        if (this.kind == 2) {
            return;
        }
        final int top = y + offsetY + 4;
        final int left = x + 5;
        final String text;
        // The header band is the font height plus 2 when text exists, for example 22 with a
        // 20-pixel font, and 0 otherwise.
        final int headerHeight = StringUtil.isEmpty(text = this.text) ? 0 : (2 + Resources.font.getHeight());
        final boolean hasHeader = !StringUtil.isEmpty(text);
        if (!this.isCollapsed()) {
            if (this.isIconOn()) {
                // headerHeight is 0 whenever hasHeader is false, so both adjustments are zero and
                // the box spans this.height from top.
                final int boxHeight = (this.isIconOn() ? this.height : this.getHeight()) - (hasHeader ? 0 : headerHeight);
                final int boxTop = top + (hasHeader ? 0 : headerHeight);
                // Selected rows skip the box fill and outline.
                if (!selected) {
                    graphics.setColor(this.bgColor < 0 ? 16645629 : this.bgColor);
                    graphics.fillRoundRect(left, boxTop, this.rowWidth, boxHeight, 10, 10);
                    graphics.setColor(13421772);
                    graphics.drawRoundRect(left, boxTop, this.rowWidth, boxHeight, 10, 10);
                }
            }
            if (hasHeader) {
                final int headerColor = selected ? Colors.selectionColor : 15663103;
                graphics.setColor(headerColor);
                graphics.fillRoundRect(left, top, this.rowWidth, headerHeight, 10, 10);
                graphics.setColor(13421772);
                graphics.drawRoundRect(left, top, this.rowWidth, headerHeight, 10, 10);
                // Square off the lower corners of the header
                graphics.drawRect(left, top + headerHeight - 10, this.rowWidth, 10);
                graphics.setColor(headerColor);
                // The fill covers the rectangle's inside and its top edge, leaving its sides and
                // bottom line as square corners under the rounded outline.
                graphics.fillRect(left + 1, top + headerHeight - 10, this.rowWidth - 1, 10);
                if (this.icon != ListRow.iconNone) {
                    // Right-aligned 6 pixels in from the row edge and centred vertically in the
                    // header band.
                    graphics.drawImage(this.icon, left + this.rowWidth - this.icon.getWidth() - 6, top + (headerHeight - this.icon.getHeight()) / 2, 0);
                }
            }
            final int textY = top + (headerHeight - Resources.font.getHeight()) / 2 + Resources.textOffsetY;
            int textX = x + getPadding() + 6;
            final int textWidth = this.rowWidth - getPadding() - 6;
            graphics.setFont(Resources.font);
            if (this.alignment == 1) {
                // Centres the text in textWidth, and Math.max stops text wider than the row from
                // starting left of textX: a width of 200 and a string of 120 move it right by 40.
                textX = Math.max(textX, textX + (textWidth - graphics.getFont().stringWidth(text)) / 2);
            }
            else if (this.alignment == 2) {
                // Right alignment also reserves the icon's width so the text ends before the icon.
                textX = Math.max(textX, textX + textWidth - graphics.getFont().stringWidth(text) - this.icon.getWidth());
            }
            // White shadow offset by one pixel, then the text itself
            graphics.setColor(16777215);
            StringUtil.drawClipped(text, 0, text.length(), textWidth - 1, graphics, textX + 1, textY + 1);
            graphics.setColor(4473924);
            StringUtil.drawClipped(text, 0, text.length(), textWidth, graphics, textX, textY);
        }
    }
    
    /**
     * Applies one tagged field from the stream: 1 background colour, 2 icon state, 3 kind, 4 text,
     * 5 flags, 6 alignment. Other tags go to ViewItem.
     */
    public final void readField(final byte b, final byte[] array) throws IOException {
        switch (b) {
            case 1: {
                this.bgColor = CommonUtils.bytesToInt(array);
                return;
            }
            case 4: {
                this.text = StringUtil.fromBytes(array);
                return;
            }
            case 2: {
                // 0 gives unchecked, 1 checked, and any other value no toggle.
                this.icon = ((array[0] == 0) ? ListRow.iconUnchecked : ((array[0] == 1) ? ListRow.iconChecked : ListRow.iconNone));
                return;
            }
            case 3: {
                this.kind = array[0];
                return;
            }
            case 5: {
                this.rowFlags = CommonUtils.bytesToInt(array);
                return;
            }
            case 6: {
                this.alignment = array[0];
                return;
            }
            default: {
                super.readField(b, array);
                return;
            }
        }
    }
    
    public ListRow(final MessageListScreen list, final InputStream inputStream) throws IOException {
        // Starts from defaults (empty text, default colour, checked, kind 1) that the stream
        // fields then override.
        this(list, "", -1, true, (byte) 1);
        CommonUtils.readEntries(inputStream, this);
        // A row with no text after reading gets no toggle.
        if (StringUtil.isEmpty(this.text)) {
            this.icon = ListRow.iconNone;
        }
    }
}
