/*
 * Shows an image, a clipped region of one, or a dotted placeholder box with a caption, with an
 * optional overlay image drawn centred beneath it. Fields arrive through readField, either from
 * the stream constructor or from another reader. Each text change runs initSnapshotState, which
 * gives items whose text starts with "mosnapshot:" a default caption, region and width cap. layout
 * places the item in a flowing line, and drawItem paints it and calls the parent's onItemActivated
 * while a linked image or overlay is still missing. notifyChanged either starts a snapshot capture
 * or forwards the action; sendPicture receives the captured picture, and write sends its bytes
 * once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Multifunction item for both hyperlinks and images:
public final class Body extends ViewItem implements FieldReader, PictureReceiver, SubmitControl {
    public Image image;
    /**
     * When true, size comes from the region fields instead of the image, and drawItem paints only
     * that rectangle of the image; it stays true even when there is no image.
     */
    private boolean regionMode;
    private int regionX, regionY, regionWidth;
    public int regionHeight;
    private String caption;
    public String linkUrl;
    /**
     * Set to true whenever readField decodes an image or an overlay; this class never clears it.
     */
    public boolean dirty = false;
    /**
     * Zero or less means no cap; otherwise setImage scales wider images down to this width.
     */
    private int maxWidth;
    /**
     * inline keeps a tall image on the current line and stops it from pushing baseY down; wrapping
     * set to false also stops the forced line break.
     */
    private boolean inline = false, wrapping = true;
    /**
     * Raw bytes of the last captured picture, cleared by write once they have been sent.
     */
    public byte[] snapshotData;
    /**
     * Adds its height below the content and can widen the item; the loading, default and empty
     * placeholder images take up space but are not painted.
     */
    public Image overlay;
    public String sourceUrl;
    private String description, hint;

    /**
     * Drawn in the placeholder box when no caption is set.
     */
    private static final String defaultCaption = Localizer.translate("Image");

    /**
     * The url argument becomes label, which is what isFocusable and isValid test; linkUrl is not
     * set here.
     */
    public Body(MessageListScreen parent, String caption, Image image, int alignment, String url, boolean regionMode, int regionX, int regionY, int regionWidth, int regionHeight) {
        super(parent, alignment);
        this.image = image;
        this.caption = caption;
        this.regionMode = regionMode;
        this.regionX = regionX;
        this.regionY = regionY;
        this.regionWidth  = regionWidth;
        this.regionHeight = regionHeight;
        this.label = url;
    }

    public Body(MessageListScreen parent, Image image) {
        // Uses alignment 3, no caption, no label and region mode off.
        this(parent, null, image, 3, null, false, 0, 0, 0, 0);
    }

    public Body(MessageListScreen parent, Image image, int alignment) {
        this(parent, null, image, alignment, null, false, 0, 0, 0, 0);
    }

    /**
     * Turns region mode on; a later setImage with a non-null image turns it off again.
     */
    public final Body setRegion(int x, int y, int w, int h) {
        regionX = x;
        regionY = y;
        regionWidth  = w;
        regionHeight = h;
        regionMode = true;
        return this;
    }

    /**
     * Re-applies the snapshot defaults every time the text changes.
     */
    public final void setRawText(String text) {
        super.setRawText(text);
        initSnapshotState();
    }

    private Body setInline(boolean inline) {
        this.inline = inline;
        return this;
    }

    public final Body setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
        return this;
    }

    /**
     * A null image keeps region mode and its bounds. For example, with maxWidth 120 a
     * 200-pixel-wide image is resized to 120 wide.
     */
    public final void setImage(Image image) {
        this.image = image;
        if (image != null) {
            regionMode = false;
            if (maxWidth > 0 && image.getWidth() > maxWidth) {
                this.image = CommonUtils.resizeImageToWidth(this.image, maxWidth);
            }
        }
    }

    private boolean isSnapshot() {
        return StringUtil.startsWith(getText(), "mosnapshot:");
    }

    /**
     * In region mode regionWidth is used even with no image; outside it, a missing image gives 0.
     */
    private int getContentWidth() {
        final Image image = this.image;
        return regionMode ? regionWidth : ((image != null) ? image.getWidth() : 0);
    }

    private int getContentHeight() {
        final Image image = this.image;
        return regionMode ? regionHeight : ((image != null) ? image.getHeight() : 0);
    }

    /**
     * The wider of overlay and content, e.g. overlay 40 and image 30 give 40.
     */
    private int getWidthWithOverlay() {
        final Image overlay = this.overlay;
        return Math.max((overlay == null) ? 0 : overlay.getWidth(), getContentWidth());
    }

    private int getTotalHeight() {
        final Image overlay = this.overlay;
        return getContentHeight() + (overlay == null ? 0 : overlay.getHeight());
    }

    public final String getDescription() {
        return StringUtil.nullToEmpty(description);
    }

    /**
     * Returns hint as stored, which may be null.
     */
    public final String getValue() {
        return hint;
    }

    /**
     * Valid only when both the label and the hint are non-empty.
     */
    public final boolean isValid() {
        return !StringUtil.isEmpty(label) && !StringUtil.isEmpty(hint);
    }

    /**
     * With flag bit 4 set, the left edge is the centred position computed from
     * MessageListScreen.getViewHeight() and the item's width.
     */
    public final boolean hitTest(int px, int py) {
        return CommonUtils.containsPoint(px, py,
                                        ((flags & 4) == 0) ? x : ((MessageListScreen.getViewHeight() - getWidthWithOverlay()) / 2),
                                        y, getWidth(), getHeight());
    }

    public final void notifyChanged() {
        // Snapshot items capture a picture instead of passing the action to the parent.
        if (isSnapshot()) {
            takeSnapshot();
        }
        else {
            parent.handleItemAction(this);
        }
    }

    private void takeSnapshot() {
        if (SnapshotSupport.isSnapshotSupported()) {
            // Passes this item as the PictureReceiver for the captured result.
            SnapshotSupport.getSnapshotPlayer().capture(this);
        }
        else {
            Screen.navigator.activeScreen.showMessage(Localizer.translate("Snapshot not permitted by phone"), 1);
        }
    }

    /**
     * The parent is unsuspended while the image and bytes are replaced and onItemSelected runs,
     * then suspended again.
     */
    public final void sendPicture(byte[] imageData, Image image) {
        if (parent != null) {
            parent.setSuspended(false);
        }
        setImage(image);
        snapshotData = imageData;
        if (parent != null) {
            parent.onItemSelected(this);
            parent.setSuspended(true);
        }
    }

    public final void write(OutputStream os) throws IOException {
        // Empty text writes nothing at all.
        if (StringUtil.isEmpty(getText())) {
            return;
        }
        else if (isSnapshot()) {
            // Snapshot bytes are written only once; a second write for the same capture writes
            // nothing until sendPicture supplies new data.
            if (snapshotData != null) {
                CommonUtils.writeShortPrefixedBytes(os, StringUtil.toBytes(getText()));
                CommonUtils.writeIntPrefixedBytes(os, snapshotData);
                snapshotData = null;
            }
        }
        else {
            CommonUtils.writeShortPrefixedBytes(os, StringUtil.toBytes(getText()));
            // A null description is written as an empty string.
            CommonUtils.writeShortPrefixedBytes(os, StringUtil.toBytes(getDescription()));
        }
    }

    public final void layout(Font currentFont, int x, int y, int dx, int dy, int scrollInsetX) {
        this.x = x;
        this.y = y;
        final int totalWidth = getWidthWithOverlay();
        // Moves to the next line start (dx, dy) when the item plus its 2-pixel margin overflows;
        // e.g. x 100 and width 50 against dx + scrollInsetX 140 gives 152 > 140.
        if (this.x + 2 + totalWidth > (dx + scrollInsetX)) {
            super.x = dx;
            super.y = dy;
        }
        // Tall images start on a new line unless they are inline or wrapping is off.
        if (!inline && wrapping && getTotalHeight() > currentFont.getHeight() * 5 / 3) {
            super.x = dx;
            super.y = dy;
            flags |= 7;
        }
        // width becomes the x at which the next item may start: this item's x, its width and 4
        // pixels of padding.
        width = super.x + totalWidth + 4;
        bottomY = super.y;
        // baseY is the y of the following line, never above dy; inline items do not push it down.
        baseY = Math.max(dy, super.y + (inline ? 0 : getHeight()));
        // When bit 2 is set or the row is full, the next item starts at dx on baseY.
        if ((flags & 2) != 0 || (width + 2 >= (dx + scrollInsetX))) {
            width = dx;
            bottomY = baseY;
        }
    }

    public final int getHeight() {
        // Two pixels of padding on each side give the extra 4.
        return 4 + getTotalHeight();
    }

    public final int getWidth() {
        return 4 + getWidthWithOverlay();
    }

    public final boolean isFocusable() {
        // Only items built with a url label can take focus.
        return !StringUtil.isEmpty(label);
    }

    public final void drawItem(Graphics g, int dx, int dy, int rightX, int clipInsetY, int offsetY, boolean isFocused, int clipInsetHeight) {
        final int totalWidth  = getWidthWithOverlay();
        final int totalHeight = getTotalHeight();
        // The centred x is half of the free space between dx and rightX, plus the 2-pixel padding.
        final int x = 2 + dx + (((flags & 4) == 0) ? super.x
                                                   : ((rightX - dx - totalWidth) / 2));
        dy += 2 + offsetY;
        // In state 1 only a dotted outline is drawn, with no image, caption or focus border.
        if (state == 1) {
            g.setColor(0);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(x, dy, totalWidth - 2, totalHeight - 2);
            g.setStrokeStyle(Graphics.SOLID);
            return;
        }
        final Image image = this.image;
        if (image == null) {
            g.setColor(0);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawRect(x, dy, totalWidth - 2, totalHeight - 2);
            g.setStrokeStyle(Graphics.SOLID);
            if (StringUtil.isEmpty(caption)) {
                g.setColor(13421772);
                // The default caption uses Resources.font, while a custom caption keeps whatever
                // font g already has; both are centred in the box.
                g.setFont(Resources.font);
                g.drawString(defaultCaption, x + (totalWidth - g.getFont().stringWidth(defaultCaption)) / 2, dy + Resources.textOffsetY + ((totalHeight - g.getFont().getHeight()) / 2), 0);
            }
            else {
                g.setColor(13421772);
                g.drawString(caption, x + (totalWidth - g.getFont().stringWidth(caption)) / 2, dy + Resources.textOffsetY + ((totalHeight - g.getFont().getHeight()) / 2), 0);
            }
            // While the image is missing and a link is set, the parent is notified on every paint.
            if (parent != null && !StringUtil.isEmpty(linkUrl)) {
                parent.onItemActivated(this);
            }
        }
        else {
            if (regionMode) {
                try {
                    // The source rectangle is clipped to the image, e.g. a 100-wide image with
                    // regionX 80 and regionWidth 50 draws 20 columns. A region larger than the
                    // whole image centres it, e.g. regionWidth 60 over a 40-wide image offsets it
                    // by 10.
                    g.drawRegion(image, regionX, regionY, Math.min(image.getWidth() - regionX, regionWidth), Math.min(image.getHeight() - regionY, regionHeight),
                                 javax.microedition.lcdui.game.Sprite.TRANS_NONE, x + (regionWidth > image.getWidth() ? ((regionWidth - image.getWidth()) / 2) : 0), dy + (regionHeight > image.getHeight() ? ((regionHeight - image.getHeight()) / 2) : 0), 0);
                }
                catch (Exception e) {
                    // Any exception from drawRegion falls back to drawing the whole image at the
                    // same offset.
                    g.drawImage(image, x + (regionWidth > image.getWidth() ? ((regionWidth - image.getWidth()) / 2) : 0), dy + (regionHeight > image.getHeight() ? ((regionHeight - image.getHeight()) / 2) : 0), 0);
                }
            }
            else {
                g.drawImage(image, x, dy, 0);
            }
            final Image overlay = this.overlay;
            // With no overlay yet and a source url set, the parent is notified on every paint.
            if (overlay == null && parent != null && !StringUtil.isEmpty(sourceUrl)) {
                parent.onItemActivated(this);
            }
            if (overlay != null && overlay != Resources.loadingImage && overlay != Resources.defaultImage && overlay != Resources.emptyImage) {
                // Centred under the content; an overlay wider than the content starts left of x.
                g.drawImage(overlay, x + (getContentWidth() - overlay.getWidth()) / 2, dy + getContentHeight(), 0);
            }
        }
        if (isFocused) {
            // A shadowed box plus two outlines at 2 and 3 pixels outside the content, e.g. i = 2
            // draws from x - 3 with width totalWidth + 5.
            CommonUtils.drawBorderedBox(g,
                                x,
                                dy,
                                totalWidth + 3,
                                totalHeight + 3,
                                -1, -1, Colors.shadow);
            g.setColor(Colors.focusBorder);
            for (int i = 1; i <= 2; i++) {
                g.drawRect(x - i - 1,
                           dy - i - 1,
                           (i * 2) + totalWidth  + 1,
                           (i * 2) + totalHeight + 1);
            }
        }
    }

    /**
     * Does nothing unless the text has the "mosnapshot:" prefix. An empty caption becomes "Take a
     * snapshot" with a region sized to that text in Resources.font. An unset maxWidth becomes
     * MessageListScreen.getViewHeight().
     */
    private void initSnapshotState() {
        if (isSnapshot()) {
            if (StringUtil.isEmpty(caption)) {
                caption = Localizer.translate("Take a snapshot");
                this.setRegion(0, 0, Resources.font.stringWidth(caption), Resources.lineHeight);
            }
            if (this.maxWidth <= 0) {
                maxWidth = MessageListScreen.getViewHeight();
            }
        }
    }

    public Body(MessageListScreen parent, InputStream is) throws IOException {
        // Starts with no image and alignment 0, reads every entry, then applies the snapshot
        // defaults to the final field values.
        this(parent, null, 0);
        CommonUtils.readEntries(is, this);
        initSnapshotState();
    }

    /**
     * Each type code sets one field; region values are read as shorts, and unknown codes go to the
     * superclass.
     */
    public final void readField(byte type, byte[] data) throws IOException {
        switch (type) {
            case 1: this.caption = StringUtil.fromBytes(data); break;
            // Region mode is on only when data is present and its first byte is 1.
            case 2: this.regionMode = ((data != null) && (data[0] == 1)); break;
            case 3: this.regionX = CommonUtils.bytesToShort(data); break;
            case 4: this.regionY = CommonUtils.bytesToShort(data); break;
            case 5: this.regionWidth  = CommonUtils.bytesToShort(data); break;
            case 6: this.regionHeight = CommonUtils.bytesToShort(data); break;
            // Null data leaves the current image unchanged.
            case 7: if (data != null) { this.image = ImageLoader.createImage(data, 0, data.length); dirty = true; } break;
            case 8: this.setRawText(StringUtil.fromBytes(data)); break;
            case 9: description = StringUtil.fromBytes(data); break;
            case 10: hint = StringUtil.fromBytes(data); break;
            case 11: linkUrl = StringUtil.fromBytes(data); break;
            case 12: {
                // Bit 1 sets inline and bit 2 sets wrapping, e.g. 3 turns both on and 2 turns on
                // wrapping only.
                final int flags = CommonUtils.bytesToInt(data);
                this.setInline((flags & 1) != 0);
                this.setWrapping((flags & 2) != 0);
            } break;
            case 13: if (data != null) { overlay = ImageLoader.createImage(data, 0, data.length); dirty = true; } break;
            case 14: sourceUrl = StringUtil.fromBytes(data); break;
            default: super.readField(type, data); break;
        }
    }
}
