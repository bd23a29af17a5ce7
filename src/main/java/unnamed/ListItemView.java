/*
 * A list row that shows an optional checkbox, a left icon with an optional overlay icon, a bold
 * title, either up to two plain lines or a wrapped message, a right-aligned value text, and a
 * trailing state icon or arrow. It is built either through the constructors or from a tagged field
 * stream, where readField applies each tag. layout must run before drawItem, because layout sets
 * rowWidth and rowHeight and, for a message, fills the cached wrappedLines that drawItem paints.
 * Setters that change the icon area clear that cache, so the next layout rewraps the message.
 * notifyChanged handles activation by toggling the checkbox, flipping the state icon, running the
 * parent's action, or opening a Yes/No confirmation menu, tried in that order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListItemView extends ViewItem implements FieldReader, OrderedItem {
    /**
     * The fonts and the two state icons are shared by all rows, so stateImage is compared with
     * them by reference.
     */
    private static final Font titleFont = Resources.boldFont;
    private static final Font firstLineFont = Resources.font;
    private static final Font otherLineFont = Resources.font;
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Image uncheckedIcon = Resources.getImage(Resources.ICON_UNSELECTED);
    private static final Image checkedIcon = Resources.getImage(Resources.ICON_SELECTED);

    /**
     * Kept false unless isSupported allows it; it only affects painting and writing once tag 9 has
     * made the row toggleable.
     */
    public boolean checked;
    private boolean toggleable;
    /**
     * Upper bound on the lines shown; getLine returns "" for an index at or past it, so the stream
     * constructor's -1 hides both lines until tag 2 sets it.
     */
    private byte lineCount;
    public String text;
    private Image leftImage;
    public Image rightImage;
    private String line1;
    private String line2;
    private String message;
    /**
     * Cached Span list for message; null means the next layout must wrap again.
     */
    private Vector wrappedLines;
    public int rowHeight;
    private int rowWidth;
    /**
     * Negative means unset: getBackgroundColor then gives white, and a two-state row gets its own
     * tint instead.
     */
    private int backgroundColor;
    /**
     * Returned by getDescription while checked, with "on" used when it is empty.
     */
    private String onValue;
    /**
     * Drawn as the bold title above the lines, or centred alone in header style; when it is empty,
     * the wrap width also leaves room for the value text.
     */
    public String rightText;
    /**
     * 1 centres the title, 2 pushes it right, and any other value keeps it left, all within the
     * space left of the value text.
     */
    private byte textAlign;
    /**
     * Bit 1 removes the row after a handled action, bit 2 selects header style and bit 4 makes the
     * row two-state.
     */
    private int listFlags;
    public int offsetX;
    public int order;
    /**
     * These four colours are negative when unset, and drawItem then uses fixed defaults.
     */
    private int subtitleColor;
    private int firstLineColor;
    private int lineColor;
    private int valueColor;
    /**
     * Positive values widen the icon area to at least this width, and the stream constructor
     * scales down a wider left image to fit it.
     */
    private short minWidth;
    public short minHeight;
    private String confirmMessage;
    public String iconUrl;
    public String secondaryIconUrl;
    public boolean highlighted;
    public boolean pressed;
    /**
     * Starts as the checked icon and is swapped by notifyChanged or tag 35.
     */
    private Image stateImage;
    /**
     * Set when tag 7 or tag 8 decodes an image from the stream.
     */
    public boolean dirty;
    /**
     * Only non-null while layout's wrap call runs, so getMinWidth and reset act only during that
     * window.
     */
    public TextWrapper textLayout;

    /**
     * Sets the unset markers (-1 colours and sizes) before storing the arguments.
     */
    private ListItemView(MessageListScreen parent, String text, int lineCount, Image leftImage, Image rightImage) {
        super(parent, 3);
        this.checked = false;
        this.toggleable = false;
        this.lineCount = 1;
        this.backgroundColor = -1;
        this.subtitleColor = -1;
        this.firstLineColor = -1;
        this.lineColor = -1;
        this.valueColor = -1;
        this.minWidth = -1;
        this.minHeight = -1;
        this.highlighted = false;
        this.pressed = false;
        this.stateImage = checkedIcon;
        this.dirty = false;
        this.text = text;
        this.lineCount = (byte) lineCount;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Base for the stream constructor: no text or images, and lineCount becomes the byte -1 until
     * tag 2 replaces it.
     */
    private ListItemView(MessageListScreen parent) {
        this(parent, null, -1, null, null);
    }

    /**
     * The flags argument is stored as lineCount and label becomes the value text, before both
     * lines are set.
     */
    public ListItemView(MessageListScreen parent, String line1, String line2, String label, int flags, Image leftImage, Image rightImage) {
        this(parent, label, flags, leftImage, rightImage);
        setLines(line1, line2);
    }

    /**
     * Same as the previous constructor, but it also sets rightText, which is drawn as the title.
     */
    public ListItemView(MessageListScreen parent, String rightText, String line1, String line2, String text, int flags, Image leftImage, Image rightImage) {
        this(parent, text, flags, leftImage, rightImage);
        setLines(line1, line2);
        this.rightText = rightText;
    }

    public final boolean isToggledOn() {
        // Bit 4 of listFlags marks a two-state item, and stateImage is compared by reference against
        // the shared checked icon.
        return isTwoState() && this.stateImage == checkedIcon;
    }

    /**
     * The wrap width depends on the content width, so the cache is dropped only when the icon area
     * actually changes size; getLeftImage never returns null, so a null image is measured as
     * emptyImage.
     */
    public final void setLeftImage(Image image) {
        int oldWidth = getContentWidth();
        int oldHeight = getContentHeight();
        this.leftImage = image;
        if (getContentWidth() != oldWidth || getContentHeight() != oldHeight) {
            this.wrappedLines = null;
        }
    }

    /**
     * Clears the wrap cache because the wrap width subtracts the content width, which minWidth can
     * raise.
     */
    public final void setMinWidth(short width) {
        this.minWidth = width;
        this.wrappedLines = null;
    }

    public final int getSortOrder() {
        return this.order;
    }

    /**
     * Bit 2 of listFlags draws the row as a small centred header with no icon or lines.
     */
    private boolean isHeaderStyle() {
        return (this.listFlags & 2) != 0;
    }

    public final boolean isTwoState() {
        return (this.listFlags & 4) != 0;
    }

    /**
     * A negative colour means unset and falls back to white.
     */
    private int getBackgroundColor() {
        if (this.backgroundColor < 0) {
            return 0xFFFFFF;
        }
        return this.backgroundColor;
    }

    /**
     * Only ORs bits in; replacing the whole value happens only through tag 22.
     */
    public final void addListFlags(int n) {
        this.listFlags |= n;
    }

    /**
     * Never returns null; a missing image becomes the shared emptyImage, which drawItem recognises
     * and does not paint.
     */
    public final Image getLeftImage() {
        if (this.leftImage == null) {
            return Resources.emptyImage;
        }
        return this.leftImage;
    }

    public final Image getRightImage() {
        if (this.rightImage == null) {
            return Resources.emptyImage;
        }
        return this.rightImage;
    }

    private String getValueText() {
        return StringUtil.nullToEmpty(this.text);
    }

    /**
     * Lines are limited by lineCount: with lineCount 1, getLine(1) is "" even if line2 holds text.
     */
    private String getLine(int index) {
        if (index == 0 && this.lineCount >= 1) {
            return StringUtil.nullToEmpty(this.line1);
        }
        if (index == 1 && this.lineCount >= 2) {
            return StringUtil.nullToEmpty(this.line2);
        }
        return "";
    }

    // Checkbox support is always enabled.
    private static boolean isSupported() {
        return true;
    }


    /**
     * Switches the row to message mode by dropping both lines and the wrap cache, and zeroes the
     * size so that layout recomputes it.
     */
    private void setMessage(String message) {
        this.message = message;
        this.line2 = null;
        this.line1 = null;
        this.wrappedLines = null;
        this.rowHeight = 0;
        this.rowWidth = 0;
    }


    /**
     * Switches to two-line mode and turns null into "", so getLine always returns a non-null
     * string.
     */
    private void setLines(String line1, String line2) {
        this.message = null;
        this.line1 = StringUtil.nullToEmpty(line1);
        this.line2 = StringUtil.nullToEmpty(line2);
        this.wrappedLines = null;
        this.rowHeight = 0;
        this.rowWidth = 0;
    }

    /**
     * Unlike setLines, this does not clear the wrap cache or the size, so it suits a row that is
     * already in line mode.
     */
    public final void setLine1(String line) {
        this.line1 = StringUtil.nullToEmpty(line);
    }

    public final void setLine2(String line) {
        this.line2 = StringUtil.nullToEmpty(line);
    }

    private boolean isChecked() {
        if (isSupported()) {
            return this.checked;
        }
        return false;
    }

    /**
     * Stores the state only while isSupported allows it.
     */
    private void setChecked(boolean checked) {
        this.checked = isSupported() && checked;
    }

    /**
     * Worked example: a 16-wide icon with minWidth 24 gives 24; with minWidth unset (-1) it gives
     * 16.
     */
    private int getContentWidth() {
        int width = (this.getLeftImage() == null) ? 0 : this.getLeftImage().getWidth();
        if (this.minWidth > 0) {
            return Math.max(this.minWidth, width);
        }
        return width;
    }

    private int getContentHeight() {
        int height = (this.getLeftImage() == null) ? 0 : this.getLeftImage().getHeight();
        if (this.minHeight > 0) {
            return Math.max(this.minHeight, height);
        }
        return height;
    }

    /**
     * A leftInset of 0 falls back to a margin of 5 and takes 10 off the width; a highlighted row
     * sits 2 pixels lower; topInset ends up in width.
     */
    public final void layout(Font font, int leftInset, int leftPad, int topInset, int rightInset, int viewWidth) {
        if (leftInset == 0) {
            leftInset = 5;
            viewWidth -= 10;
        }
        this.x = leftInset;
        this.y = leftPad + (this.highlighted ? 2 : 0);
        this.rowWidth = viewWidth;
        byte countLines = this.lineCount;
        if (!StringUtil.isEmpty(this.message)) {
            // The message is wrapped only when there is no cached wrap, so later layouts reuse the
            // spans.
            if (this.wrappedLines == null) {
                this.textLayout = new TextWrapper();
                this.wrappedLines = new Vector();
                int contentOffset = this.getContentWidth();
                // Example: rowWidth 200, content 16 (16+4), a fixed 12, value text 30 wide (+1,
                // counted only with no title) and an 8-wide arrow give 200-20-12-31-8 = 129.
                int wrapWidth = this.rowWidth - ((contentOffset == 0) ? 0 : (contentOffset + 4)) - 12 - (StringUtil.isEmpty(this.rightText) ? font.stringWidth(this.getValueText()) + 1 : 0) - Resources.arrowImage.getWidth();
                this.textLayout.wrap(this.message, this.wrappedLines, font,this.x, wrapWidth, countLines, -1, -1);
                this.textLayout = null;
                // A leading empty span would give a blank first line, so it is dropped.
                if (!this.wrappedLines.isEmpty() && this.wrappedLines.firstElement() == Span.EMPTY) {
                    this.wrappedLines.removeElementAt(0);
                }
            }
            // Fewer wrapped lines than lineCount shrink the height to the real count.
            if (this.wrappedLines.size() < countLines) {
                countLines = (byte) this.wrappedLines.size();
            }
        }
        else if (StringUtil.isEmpty(this.getLine(0)) && StringUtil.isEmpty(this.getLine(1))) {
            // With no lines at all, the height comes from the icon and the title only.
            countLines = 0;
        }
        int contentHeight = this.getContentHeight();
        if (this.isHeaderStyle()) {
            // Header rows are two small-font lines high plus 8, whatever their content.
            this.rowHeight = smallFont.getHeight() + 8 + smallFont.getHeight();
        }
        else {
            final int iconHeight = (contentHeight == 0) ? 0 : (contentHeight + 4);
            final int titleHeight = StringUtil.isEmpty(this.rightText) ? 0 : titleFont.getHeight();
            final int firstLineHeight = ((countLines > 0) ? firstLineFont.getHeight() : 0);
            final int otherLinesHeight = (countLines > 1) ? ((countLines - 1) * otherLineFont.getHeight()) : 0;
            // Example: a 32-high icon gives 36, no title, two lines of 14 give 28, so max(36,
            // 28)+8 = 44, which becomes 42 after the following step.
            this.rowHeight = Math.max(iconHeight, titleHeight + (firstLineHeight + otherLinesHeight)) + 8;
        }
        this.rowHeight -= 2;
        // baseY and bottomY both mark the bottom edge of the row.
        this.bottomY = (this.baseY = this.y + this.rowHeight);
        this.width = topInset;
    }

    public final int getMinWidth() {
        if (this.textLayout == null) {
            return 0;
        }
        return this.textLayout.getProcessed();
    }
    
    /**
     * Returns the message length in characters, or 1 when there is no message.
     */
    public final int getMinHeight() {
        if (StringUtil.isEmpty(this.message)) {
            return 1;
        }
        return this.message.length();
    }
    
    /**
     * Stops a wrap that is still in progress; between layouts textLayout is null and nothing
     * happens.
     */
    public final void reset() {
        if (this.textLayout != null) {
            this.textLayout.stop();
        }
    }
    
    public final int getHeight() {
        return this.rowHeight;
    }
    
    public final int getWidth() {
        return this.rowWidth;
    }
    
    /**
     * Rows with a label or a two-state icon take focus; label belongs to the superclass.
     */
    public final boolean isFocusable() {
        return !StringUtil.isEmpty(this.label) || this.isTwoState();
    }

    /**
     * Checks are ordered: a toggleable row only flips its checkbox and redraws, even if it is also
     * two-state or has a confirmMessage.
     */
    public final void notifyChanged() {
        if (this.toggleable) {
            this.setChecked(!this.isChecked());
            this.parent.markRedraw();
            this.parent.refresh();
        }
        else if (this.isTwoState()) {
            this.stateImage = ((this.stateImage == ListItemView.uncheckedIcon) ? ListItemView.checkedIcon : ListItemView.uncheckedIcon);
            this.parent.onItemSelected(this);
            this.parent.requestRepaintIfAllowed();
        }
        else if (StringUtil.isEmpty(this.confirmMessage)) {
            // Bit 1 of listFlags removes the item once its action reports that it was handled.
            if (this.parent.handleItemAction(this) && (this.listFlags & 0x1) != 0x0) {
                this.parent.removeItem(this);
            }
        }
        else {
            // Ask for confirmation before running the action
            Vector rightMenu = new Vector();
            // Only the Yes command carries this row as its target; No carries null.
            final MenuCommand cmd1 = new MenuCommand(2, Localizer.translate("Yes"), 1, 0, this);
            final MenuCommand cmd2 = new MenuCommand(3, Localizer.translate("No"), 1, 1, null);
            rightMenu.addElement(cmd1);
            rightMenu.addElement(cmd2);
            this.parent.showMenu(this.confirmMessage, null, rightMenu, 0);
        }
    }

    /**
     * The row is painted at yOffset+scrollY; the clipH argument is overwritten before it is read.
     */
    public final void drawItem(Graphics g, int xOffset, int yOffset, int viewX, int viewHeight, int scrollY, boolean parentSelected, int clipH) {
        int left = xOffset + this.x;
        int rowW = this.rowWidth;
        int rowH = this.rowHeight;
        final int screenY = yOffset + scrollY;
        int fill = (parentSelected ? Colors.selectionColor : this.getBackgroundColor());
        // Unselected two-state rows with no explicit background get a fixed tint.
        if (!parentSelected && this.isTwoState() && this.backgroundColor < 0) {
            fill = 15663103;
        }
        // Frame shapes: highlighted and pressed gives a full rounded box, highlighted alone
        // squares off the bottom edge, pressed alone squares off the top edge, and otherwise a
        // plain rectangle is drawn.
        if (this.highlighted && this.pressed && !this.isTwoState()) {
            g.setColor(fill);
            g.fillRoundRect(left, screenY, rowW, rowH, 10, 10);
            g.setColor(13421772);
            g.drawRoundRect(left, screenY, rowW, rowH, 10, 10);
        }
        else if (this.highlighted) {
            g.setColor(fill);
            g.fillRoundRect(left, screenY, rowW, rowH, 10, 10);
            g.setColor(13421772);
            g.drawRoundRect(left, screenY, rowW, rowH, 10, 10);
            // The rectangle and the fill that follows cover the rounded bottom corners, leaving
            // square corners at the bottom.
            g.drawRect(left, screenY + rowH - 10, rowW, 10);
            g.setColor(fill);
            g.fillRect(left + 1, screenY + rowH - 10, rowW - 1, 10);
        }
        else if (this.pressed) {
            g.setColor(fill);
            g.fillRoundRect(left, screenY, rowW, rowH, 10, 10);
            g.setColor(13421772);
            g.drawRoundRect(left, screenY, rowW, rowH, 10, 10);
            g.drawRect(left, screenY, rowW, 10);
            g.setColor(fill);
            g.fillRect(left + 1, screenY + 1, rowW - 1, 10);
        }
        else {
            g.setColor(fill);
            g.fillRect(left, screenY, rowW, rowH);
            g.setColor(13421772);
            g.drawRect(left, screenY, rowW, rowH);
        }
        // The content area loses 4 pixels of padding at the top and the bottom, and 6 pixels from
        // the right.
        clipH = rowH - 8;
        rowW -= 6;
        int textY = screenY + 4;
        int textX;
        if (this.isHeaderStyle()) {
            g.setFont(smallFont);
            g.setColor(0);
            final String header;
            if (!StringUtil.isEmpty(header = this.rightText)) {
                g.drawString(header, left + (rowW - g.getFont().stringWidth(header)) / 2, textY + (clipH - g.getFont().getHeight()) / 2 + Resources.textOffsetY, 0);
            }
            return;
        }
        // In state 1 only the frame is drawn.
        if (this.state == 1) {
            return;
        }
        textX = left + 6;
        if (this.toggleable) {
            final Image checkbox = Resources.getImage(this.isChecked() ? Resources.CHECKED_BOX : Resources.UNCHECKED_BOX);
            if (isSupported()) {
                g.drawImage(checkbox, textX, textY + (rowH - checkbox.getHeight()) / 2, 0);
            }
            // The checkbox and a 4-pixel gap push the icon and the text to the right.
            textX += checkbox.getWidth() + 4;
        }
        Image leftImage;
        // While no real left image is set and iconUrl is present, each paint calls the parent's
        // onItemActivated.
        if (((leftImage = this.getLeftImage()) == null || leftImage == Resources.emptyImage) && this.parent != null && !StringUtil.isEmpty(this.iconUrl)) {
            this.parent.onItemActivated(this);
        }
        final int leftW = this.getContentWidth();
        final int leftH = this.getContentHeight();
        final int iconY = textY + (clipH - leftH) / 2 + 1;
        // Centres a narrower image in the minWidth area: minWidth 24 with a 16-wide image gives an
        // offset of 4.
        final int leftX = textX + ((this.minWidth > leftImage.getWidth()) ? ((this.minWidth - leftImage.getWidth()) / 2) : 0);
        // Loading, default and empty placeholders reserve their space but are not painted.
        if (leftImage != Resources.loadingImage && leftImage != Resources.defaultImage && leftImage != Resources.emptyImage) {
            g.drawImage(leftImage, leftX, iconY, 0);
        }
        Image rightImage;
        if (((rightImage = this.getRightImage()) == null || rightImage == Resources.emptyImage) && this.parent != null && !StringUtil.isEmpty(this.secondaryIconUrl)) {
            this.parent.onItemActivated(this);
        }
        if (rightImage != null && rightImage != Resources.loadingImage && rightImage != Resources.defaultImage && rightImage != Resources.emptyImage) {
            // The right image is anchored to the bottom-right corner of the left icon area, so it
            // overlays the icon.
            g.drawImage(rightImage, leftX + leftW - rightImage.getWidth(), iconY + leftH - rightImage.getHeight(), 0);
        }
        textX += leftW + 4;
        // Without any text lines the title is centred vertically in the row
        final int titleY = ((StringUtil.isEmpty(this.getLine(0)) && StringUtil.isEmpty(this.getLine(1)) && StringUtil.isEmpty(this.message)) ? (screenY + (rowH - g.getFont().getHeight()) / 2) : textY) + Resources.textOffsetY;
        // Measured even when empty, so that the title alignment always subtracts the value width,
        // which is 0 when there is none.
        final int valueWidth = otherLineFont.stringWidth(this.getValueText());
        final String valueText;
        if (!StringUtil.isEmpty(valueText = this.getValueText())) {
            g.setFont(otherLineFont);
            g.setColor((this.valueColor < 0) ? 9419492 : this.valueColor);
            // Without a title the value is centred vertically unless a message exists; with a
            // title it shares the title's baseline.
            if (StringUtil.isEmpty(this.rightText)) {
                g.drawString(valueText, left + rowW - valueWidth - Resources.arrowImage.getWidth() - 2, (StringUtil.isEmpty(this.message) ? screenY + (rowH - g.getFont().getHeight()) / 2 : textY) + Resources.textOffsetY, 0);
            }
            else {
                g.drawString(valueText, left + rowW - valueWidth - Resources.arrowImage.getWidth() - 2, titleY, 0);
            }
        }
        final String title;
        if (!StringUtil.isEmpty(title = this.rightText)) {
            g.setColor((this.subtitleColor < 0) ? 0 : this.subtitleColor);
            g.setFont(titleFont);
            // Example for centring: textX 40, rowW 194, valueWidth 30 and a 60-wide title give
            // 40+(194-40-30-60)/2 = 72; Math.max stops a title that is too wide from starting left
            // of textX.
            final int titleX = (this.textAlign == 1) ? Math.max(textX, textX + (rowW - textX - valueWidth - g.getFont().stringWidth(title)) / 2) : ((this.textAlign == 2) ? Math.max(textX, textX + rowW - textX - valueWidth - g.getFont().stringWidth(title)) : textX);
            // Clipped to the width left of the value text.
            StringUtil.drawClipped(title, 0, title.length(), rowW - textX - valueWidth, g, titleX, titleY);
            // The title uses one line of height, so the lines start below it and have less space
            // to be centred in.
            textY += g.getFont().getHeight();
            clipH -= g.getFont().getHeight();
        }
        // Lines that would start below the bottom of the view are skipped.
        final int screenClipH = yOffset + viewHeight;
        if (!StringUtil.isEmpty(this.message) && this.wrappedLines != null) {
            g.setFont(otherLineFont);
            // Cached spans beyond lineCount are not drawn.
            final int visibleLines = Math.min(this.wrappedLines.size(), this.lineCount);
            for (int i = 0; i < visibleLines && textY < screenClipH; ++i) {
                // Each span returns the height it drew, less 2, so wrapped lines overlap slightly.
                textY += ((Span)this.wrappedLines.elementAt(i)).drawTextAligned(g, this.message, textX, textY, this.lineColor < 0 ? 8421504 : this.lineColor, -1, -1, this.flags, rowW - textX) - 2;
            }
        }
        else {
            final int lineHeight = g.getFont().getHeight() - 2;
            final int maxLineCount = this.lineCount;
            // Centres the line block: a clipH of 34 with two 14-high lines moves textY down by
            // (34-28)/2 = 3.
            textY += (clipH - (StringUtil.isEmpty(this.getLine(0)) ? 0 : (firstLineFont.getHeight() + ((maxLineCount > 1 && !StringUtil.isEmpty(this.getLine(1))) ? otherLineFont.getHeight() : 0)))) / 2;
            for (int lineIndex = 0; lineIndex < maxLineCount && textY < screenClipH; ++lineIndex) {
                final String lineText;
                if (!StringUtil.isEmpty(lineText = this.getLine(lineIndex))) {
                    final int lineTextWidth = g.getFont().stringWidth(lineText);
                    final int textColor = (lineIndex == 0) ? ((this.firstLineColor < 0) ? 0 : this.firstLineColor) : ((this.lineColor < 0) ? 8421504 : this.lineColor);
                    final int currentClipX = g.getClipX();
                    final int currentClipY = g.getClipY();
                    final int currentClipW = g.getClipWidth();
                    final int currentClipH = g.getClipHeight();
                    // Narrows the clip so that the text stops before the ellipsis area; the
                    // previous clip is restored right after drawing.
                    g.setClip(currentClipX, currentClipY, rowW - StringUtil.ellipsisWidth, currentClipH);
                    g.setColor(textColor);
                    g.setFont((lineIndex == 0) ? firstLineFont : otherLineFont);
                    g.drawString(lineText, textX, textY + Resources.textOffsetY, 0);
                    g.setClip(currentClipX, currentClipY, currentClipW, currentClipH);
                    // Cover the cut-off end of a too long line with an ellipsis
                    if (!parentSelected && lineTextWidth > rowW - textX) {
                        final int ellipsisX = rowW - StringUtil.ellipsisWidth;
                        g.setColor(fill);
                        g.fillRect(ellipsisX, textY + Resources.textOffsetY, StringUtil.ellipsisWidth, lineHeight);
                        g.setColor(textColor);
                        g.drawString("...", ellipsisX, textY + Resources.textOffsetY, 0);
                    }
                    textY += lineHeight;
                }
            }
        }
        // The trailing icon is the state icon for two-state rows, otherwise the arrow when a label
        // exists.
        Image content = null;
        if (this.isTwoState()) {
            content = this.stateImage;
        }
        else if (!StringUtil.isEmpty(this.label)) {
            content = Resources.arrowImage;
        }
        if (content != null) {
            g.drawImage(content, left + rowW - content.getWidth(), screenY + (rowH - content.getHeight()) / 2, 0);
        }
    }
    
    public final String getDescription() {
        if (this.isChecked()) {
            return StringUtil.orDefault(this.onValue, "on");
        }
        return "";
    }
    
    /**
     * Only a toggleable row that is checked writes itself; all other rows write nothing.
     */
    public final void write(OutputStream outputStream) throws IOException {
        if (this.toggleable && this.isChecked()) {
            super.write(outputStream);
        }
    }
    
    /**
     * readEntries calls back into readField for each entry; the image resize runs after all
     * entries are read, so it sees the final minWidth and the final image.
     */
    public ListItemView(MessageListScreen screen, InputStream inputStream) throws IOException {
        this(screen);
        CommonUtils.readEntries(inputStream, this);
        if (this.leftImage != null && this.minWidth > 0 && this.leftImage.getWidth() > this.minWidth) {
            this.leftImage = CommonUtils.resizeImageToWidth(this.leftImage, this.minWidth);
        }
    }
    
    // Applies one serialized field, selected by its tag.
    public final void readField(byte fieldType, byte[] data) throws IOException {
        // Tags without their own case, including 11 to 20, are passed on to the superclass.
        switch (fieldType) {
            case 1: {
                this.setRawText(StringUtil.fromBytes(data));
                break;
            }
            case 2: {
                if (data == null) {
                    break;
                }
                // The first byte of the data becomes the line cap.
                this.lineCount = data[0];
                break;
            }
            case 3: {
                // A message switches the row to message mode and clears any lines set by earlier
                // tags.
                this.setMessage(StringUtil.fromBytes(data));
                break;
            }
            case 6: {
                this.text = StringUtil.fromBytes(data);
                break;
            }
            case 4: {
                this.line1 = StringUtil.fromBytes(data);
                break;
            }
            case 5: {
                this.line2 = StringUtil.fromBytes(data);
                break;
            }
            case 7: {
                if (data == null) {
                    break;
                }
                // The data is decoded into an image, and the row is marked dirty so the change can
                // be noticed.
                this.leftImage = ImageLoader.createImage(data, 0, data.length);
                this.dirty = true;
                break;
            }
            case 8: {
                if (data == null) {
                    break;
                }
                this.rightImage = ImageLoader.createImage(data, 0, data.length);
                this.dirty = true;
                break;
            }
            case 9: {
                if (data == null || data.length <= 0) {
                    break;
                }
                // The presence of this tag alone makes the row a checkbox; a non-zero first byte
                // starts it checked.
                this.toggleable = true;
                this.setChecked(data[0] != 0);
                break;
            }
            case 10: {
                this.onValue = StringUtil.fromBytes(data);
                break;
            }
            case 21: {
                this.rightText = StringUtil.fromBytes(data);
                break;
            }
            case 22: {
                // Replaces every flag bit, unlike addListFlags, which only adds bits.
                this.listFlags = CommonUtils.bytesToInt(data);
                break;
            }
            case 23: {
                this.offsetX = CommonUtils.bytesToInt(data);
                break;
            }
            case 24: {
                this.order = CommonUtils.bytesToInt(data);
                break;
            }
            case 25: {
                this.subtitleColor = CommonUtils.bytesToInt(data);
                break;
            }
            case 26: {
                this.firstLineColor = CommonUtils.bytesToInt(data);
                break;
            }
            case 27: {
                this.lineColor = CommonUtils.bytesToInt(data);
                break;
            }
            case 28: {
                this.valueColor = CommonUtils.bytesToInt(data);
                break;
            }
            case 29: {
                // A negative value leaves the icon area unwidened, and a positive value also
                // limits the icon width through the stream constructor's resize.
                this.minWidth = (short)CommonUtils.bytesToShort(data);
                break;
            }
            case 30: {
                this.minHeight = (short)CommonUtils.bytesToShort(data);
                break;
            }
            case 31: {
                // An empty message falls back to the translated "Confirm?", so notifyChanged will
                // still ask before acting.
                this.confirmMessage = StringUtil.orDefault(StringUtil.fromBytes(data), Localizer.translate("Confirm?"));
                break;
            }
            case 32: {
                this.iconUrl = StringUtil.fromBytes(data);
                break;
            }
            case 33: {
                this.secondaryIconUrl = StringUtil.fromBytes(data);
                break;
            }
            case 34: {
                this.backgroundColor = CommonUtils.bytesToInt(data);
                break;
            }
            case 35: {
                // A zero first byte selects the unchecked icon; any other value selects the
                // checked one.
                this.stateImage = ((data[0] == 0) ? ListItemView.uncheckedIcon : ListItemView.checkedIcon);
                break;
            }
            case 36: {
                this.textAlign = data[0];
                break;
            }
            default: {
                super.readField(fieldType, data);
                break;
            }
        }
    }
}
