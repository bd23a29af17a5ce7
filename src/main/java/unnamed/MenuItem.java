/*
 * A list row in a MessageListScreen, shown in one of two modes: fixed first and second text lines
 * from setTexts(), or one value from setValue() that layout() wraps into spans. layout() must run
 * before drawItem(), since it sets position, height and the wrapped spans; both setters clear
 * these so the next layout() redoes them. A row may carry an icon or a region of one, an overlay
 * icon, a right-aligned label and a check box that notifyChanged() toggles. Rows are built from
 * tagged fields through readField(), and write() stores a row only when it is checkable and
 * checked.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuItem extends ViewItem implements FieldReader, Orderable {
	public boolean checked;
	public boolean checkable;
	/**
	 * Text rows the item is sized for; taken from the constructor argument (-1 from the
	 * one-argument constructor) or field tag 2.
	 */
	private byte lineCount;
	private String labelText;
	private Image icon;
	private Image secondaryIcon;
	private String firstText;
	private String secondText;
	private String value;
	/**
	 * Spans of value cut by layout(); null means the next layout() must wrap again.
	 */
	private Vector wrappedLines;
	public int itemHeight;
	private int itemWidth;
	/**
	 * When set, a regionWidth by regionHeight cut of icon at regionX, regionY is drawn and used
	 * for spacing instead of the whole image.
	 */
	private boolean useRegion;
	private int regionX;
	private int regionY;
	private int regionWidth;
	private int regionHeight;
	private int color;
	private String checkedText;
	/**
	 * Held only while layout() wraps, so getMinWidth() and reset() reach the running wrapper; null
	 * at other times.
	 */
	public TextWrapper textWrapper;

	public MenuItem(final MessageListScreen ui) {
		this(ui, null, -1, null, null);
	}

	/**
	 * lineCount starts at 1 and is then overwritten by the argument.
	 */
	private MenuItem(final MessageListScreen list, final String label, final int lineCount, final Image icon, final Image secondaryIcon) {
		super(list, 3);
		this.checked = false;
		this.checkable = false;
		this.lineCount = 1;
		this.useRegion = false;
		this.color = -1;
		this.labelText = label;
		this.lineCount = (byte) lineCount;
		this.icon = icon;
		this.secondaryIcon = secondaryIcon;
		this.setColor(this.color);
	}

	public MenuItem(final MessageListScreen list, final String firstText, final String secondText, final String label, final int lineCount, final Image icon, final Image secondaryIcon) {
		this(list, label, lineCount, icon, secondaryIcon);
		this.setTexts(firstText, secondText);
	}

	public final void setRegion(final boolean useRegion, final int regionX, final int regionY, final int regionWidth, final int regionHeight) {
		this.useRegion = useRegion;
		this.regionX = regionX;
		this.regionY = regionY;
		this.regionWidth = regionWidth;
		this.regionHeight = regionHeight;
	}

	/**
	 * Any negative colour, including the -1 the constructor passes, falls back to the default
	 * background 16777215.
	 */
	public final void setColor(final int color) {
		this.color = color;
		if (this.color < 0) {
			this.color = 16777215;
		}
	}

	/**
	 * Orders rows by their data objects when both are Orderable; any other pair, or a
	 * non-MenuItem, gives 1.
	 */
	public int compareTo(final Orderable orderable) {
		if (!(orderable instanceof MenuItem)) {
			return 1;
		}
		final Object data = this.data;
		final Object data2 = ((MenuItem) orderable).data;
		if (data instanceof Orderable && data2 instanceof Orderable) {
			return ((Orderable) data).compareTo((Orderable) data2);
		}
		return 1;
	}

	/**
	 * Never null: a missing icon is the shared empty image, which drawItem() skips but still
	 * reserves width for.
	 */
	public Image getIcon() {
		if (this.icon == null) {
			return Resources.emptyImage;
		}
		return this.icon;
	}

	public Image getSecondaryIcon() {
		if (this.secondaryIcon == null) {
			return Resources.emptyImage;
		}
		return this.secondaryIcon;
	}

	public String getLabel() {
		return StringUtil.nullToEmpty(this.labelText);
	}

	/**
	 * Index 0 needs at least one line and index 1 at least two; anything else, or a null text,
	 * gives an empty string.
	 */
	public String getText(final int index) {
		if (index == 0 && this.getLineCount() >= 1) {
			return StringUtil.nullToEmpty(this.firstText);
		}
		if (index == 1 && this.getLineCount() >= 2) {
			return StringUtil.nullToEmpty(this.secondText);
		}
		return "";
	}

	public String getValue() {
		return this.value;
	}

	public byte getLineCount() {
		return this.lineCount;
	}

	/**
	 * An override returning false makes isChecked() false and keeps the box from being drawn.
	 */
	public boolean canBeChecked() {
		return true;
	}

	/**
	 * Switches to value mode: both texts are dropped and the cached spans and size cleared, so
	 * layout() wraps the new value.
	 */
	public final void setValue(final String value) {
		this.value = value;
		this.secondText = null;
		this.firstText = null;
		this.wrappedLines = null;
		this.itemHeight = 0;
		this.itemWidth = 0;
	}

	/**
	 * Switches to text mode; null texts become empty, and dropping the value sends drawItem() down
	 * the fixed-line branch.
	 */
	public final void setTexts(final String firstText, final String secondText) {
		this.value = null;
		this.firstText = StringUtil.nullToEmpty(firstText);
		this.secondText = StringUtil.nullToEmpty(secondText);
		this.wrappedLines = null;
		this.itemHeight = 0;
		this.itemWidth = 0;
	}

	public final boolean isChecked() {
		if (this.canBeChecked()) {
			return this.checked;
		}
		return false;
	}

	public final MenuItem setChecked(final boolean checked) {
		this.checked = (this.canBeChecked() ? checked : false);
		return this;
	}

	public final void layout(final Font font, final int x, final int y, final int width, final int extra, final int itemWidth) {
		final byte lineCount = this.getLineCount();
		this.x = x;
		this.y = y;
		// Height is lineCount font lines plus 4: font height 16 and two lines give 36.
		this.itemHeight = font.getHeight() * lineCount + 4;
		this.baseY = this.bottomY = this.y + this.itemHeight;
		this.width = width;
		this.itemWidth = itemWidth;
		// The value is wrapped once per setValue(); a later layout() with another font or width
		// keeps the old spans. Wrap width is itemWidth less the icon or region, a 3 px gap, 4 px
		// and the label: 200 - 24 - 3 - 4 - 30 = 139.
		if (!StringUtil.isEmpty(this.getValue()) && this.wrappedLines == null) {
			this.textWrapper = new TextWrapper();
			this.wrappedLines = new Vector();
			(this.textWrapper).wrap(this.getValue(), this.wrappedLines, font, this.x, itemWidth - (this.useRegion ? this.regionWidth : ((this.getIcon() == null) ? 0 : this.getIcon().getWidth())) - (this.useRegion ? 3 : ((this.getIcon() == null) ? 0 : 3)) - 4 - font.stringWidth(this.getLabel()), lineCount, -1, -1);
			this.textWrapper = null;
			// A leading empty span would show as a blank first line, so it is removed.
			if (!this.wrappedLines.isEmpty() && this.wrappedLines.firstElement() == Span.EMPTY) {
				this.wrappedLines.removeElementAt(0);
			}
		}
	}

	@Override
	public final int getMinWidth() {
		final TextWrapper textWrapper;
		if ((textWrapper = this.textWrapper) == null) {
			return 0;
		}
		return textWrapper.getProcessed();
	}

	@Override
	public final int getMinHeight() {
		// Character count of the value, or 1 when there is none.
		if (StringUtil.isEmpty(this.getValue())) {
			return 1;
		}
		return this.getValue().length();
	}

	@Override
	public final void reset() {
		final TextWrapper textWrapper;
		if ((textWrapper = this.textWrapper) != null) {
			textWrapper.stop();
		}
	}

	@Override
	public final int getHeight() {
		return this.itemHeight;
	}

	@Override
	public final int getWidth() {
		return this.itemWidth;
	}

	@Override
	public final boolean isFocusable() {
		return true;
	}

	@Override
	public final void notifyChanged() {
		// Checkable rows toggle and repaint the parent; other rows hand the action to the parent
		// screen.
		if (this.checkable) {
			this.setChecked(!this.isChecked());
			this.parent.markRedraw();
			this.parent.refresh();
		} else {
			this.parent.handleItemAction(this);
		}
	}

	/**
	 * Paints one row at y + offsetY, inset by margin on both sides; text lines stop at y + height.
	 */
	@Override
	public final void drawItem(final Graphics graphics, final int x, final int y, final int width, final int height, final int offsetY, final boolean selected, final int margin) {
		final int left = x + margin;
		final int innerWidth = width - margin * 2;
		int rowHeight = this.itemHeight;
		int lineY = y + offsetY;
		final int background = selected ? Colors.selectionColor : this.color;
		// Selected rows get tiles and a shadowed border; the row is filled one pixel short of
		// itemHeight.
		if (selected) {
			CommonUtils.drawCachedTiles(graphics, left, lineY, innerWidth, rowHeight - 1, background);
			CommonUtils.drawBorderedBox(graphics, left, lineY, innerWidth, rowHeight - 1, -1, -1, Colors.shadow);
		} else {
			graphics.setColor(background);
			graphics.fillRect(left, lineY, innerWidth, rowHeight - 1);
		}
		rowHeight--;
		int contentX = left + 2;
		// The box's width plus 3 px is reserved even when canBeChecked() is false and the box is
		// not drawn.
		if (this.checkable) {
			final Image box = Resources.getImage(this.isChecked() ? Resources.CHECKED_BOX : Resources.UNCHECKED_BOX);
			if (this.canBeChecked()) {
				graphics.drawImage(box, contentX, lineY + (rowHeight - box.getHeight()) / 2, 0);
			}
			contentX += box.getWidth() + 3;
		}
		final Image icon = this.getIcon();
		final int iconWidth = this.useRegion ? this.regionWidth : icon.getWidth();
		final int iconHeight = this.useRegion ? this.regionHeight : icon.getHeight();
		final int iconY = lineY + (rowHeight - iconHeight) / 2;
		final int iconX = contentX;
		// Placeholder images (loading, default, empty) are not drawn, but their size still
		// positions the text.
		if (icon != Resources.loadingImage && icon != Resources.defaultImage && icon != Resources.emptyImage) {
			if (this.useRegion) {
				graphics.drawRegion(icon, this.regionX, this.regionY, this.regionWidth, this.regionHeight, 0, iconX, iconY, 0);
			} else {
				graphics.drawImage(icon, iconX, iconY, 0);
			}
		}
		final Image secondaryIcon;
		// The secondary icon is aligned to the bottom-right corner of the main icon, over it.
		if ((secondaryIcon = this.getSecondaryIcon()) != null && secondaryIcon != Resources.loadingImage && secondaryIcon != Resources.defaultImage && secondaryIcon != Resources.emptyImage) {
			graphics.drawImage(secondaryIcon, iconX + iconWidth - secondaryIcon.getWidth(), iconY + iconHeight - secondaryIcon.getHeight(), 0);
		}
		final int textX = contentX + (iconWidth + 3);
		lineY += 2;
		final int bottom = y + height;
		final int labelWidth = graphics.getFont().stringWidth(this.getLabel());
		// Value mode: up to lineCount spans are drawn, each moving lineY by what drawTextAligned
		// returns.
		if (!StringUtil.isEmpty(this.getValue()) && this.wrappedLines != null) {
			final int count = Math.min(this.wrappedLines.size(), this.getLineCount());
			for (int i = 0; i < count && lineY < bottom; ++i) {
				lineY += ((Span) this.wrappedLines.elementAt(i)).drawTextAligned(graphics, this.getValue(), textX, lineY, 0, -1, -1, this.flags, innerWidth - textX - labelWidth);
			}
		} else {
			final int fontHeight = graphics.getFont().getHeight();
			final byte lineCount = this.getLineCount();
			for (int i = 0; i < lineCount && lineY < bottom; ++i, lineY += fontHeight) {
				final String text = this.getText(i);
				final int textWidth = graphics.getFont().stringWidth(text);
				final int clipX = graphics.getClipX();
				final int clipY = graphics.getClipY();
				final int clipWidth = graphics.getClipWidth();
				final int clipHeight = graphics.getClipHeight();
				// The clip is narrowed so the text stays clear of the label and ellipsis, then
				// restored before the next drawing.
				graphics.setClip(clipX, clipY, innerWidth - labelWidth - StringUtil.ellipsisWidth, clipHeight);
				graphics.setColor(0);
				graphics.drawString(text, textX, lineY + Resources.textOffsetY, 0);
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				// Only unselected rows get the ellipsis: too-wide text is covered with the
				// background from ellipsisX on, and "..." is drawn there.
				if (!selected && textWidth > innerWidth - textX - labelWidth) {
					final int ellipsisX = innerWidth - labelWidth - StringUtil.ellipsisWidth;
					graphics.setColor(background);
					graphics.fillRect(ellipsisX, lineY, StringUtil.ellipsisWidth + labelWidth, fontHeight);
					graphics.setColor(0);
					graphics.drawString("...", ellipsisX, lineY + Resources.textOffsetY, 0);
				}
			}
		}
		final String label;
		if (!StringUtil.isEmpty(label = this.getLabel())) {
			graphics.setColor(0);
			// The label is right-aligned 2 px inside the row and centred on the row height.
			graphics.drawString(label, left + innerWidth - labelWidth - 2, y + offsetY + (rowHeight - graphics.getFont().getHeight()) / 2 + Resources.textOffsetY, 0);
		}
	}

	/**
	 * A checked row gives checkedText, with "on" as the default; unchecked rows give an empty
	 * string.
	 */
	public final String getDescription() {
		if (this.isChecked()) {
			return StringUtil.orDefault(this.checkedText, "on");
		}
		return "";
	}

	@Override
	public final void write(final OutputStream outputStream) throws IOException {
		// Rows that are not both checkable and checked write nothing.
		if (this.checkable && this.isChecked()) {
			super.write(outputStream);
		}
	}

	/**
	 * Starts from the one-argument defaults, then each tagged entry of the stream goes to
	 * readField().
	 */
	public MenuItem(final MessageListScreen list, final InputStream inputStream) throws IOException {
		this(list);
		CommonUtils.readEntries(inputStream, this);
	}

	@Override
	public final void readField(final byte tag, final byte[] bytes) throws IOException {
		// Tags: 1 raw text, 2 line count, 3 value, 4 and 5 the two texts, 6 label, 7 icon, 8
		// secondary icon, 9 check state, 10 checked text; others go to ViewItem. Tags 2, 7, 8 and
		// 9 with no bytes are ignored.
		switch (tag) {
			case 1: {
				this.setRawText(StringUtil.fromBytes(bytes));
				return;
			}
			case 2: {
				if (bytes != null && bytes.length > 0) {
					this.lineCount = bytes[0];
					return;
				}
				break;
			}
			case 3: {
				// Tag 3 clears texts read before it; tags 4 and 5 read after it leave the value
				// set, and drawItem() then still shows the value.
				this.setValue(StringUtil.fromBytes(bytes));
				return;
			}
			case 4: {
				// Stored as read, without the empty-string conversion that setTexts() applies.
				this.firstText = StringUtil.fromBytes(bytes);
				return;
			}
			case 5: {
				this.secondText = StringUtil.fromBytes(bytes);
				return;
			}
			case 6: {
				this.labelText = StringUtil.fromBytes(bytes);
				return;
			}
			case 7: {
				if (bytes != null && bytes.length > 0) {
					this.icon = ImageLoader.createImage(bytes, 0, bytes.length);
					return;
				}
				break;
			}
			case 8: {
				if (bytes != null && bytes.length > 0) {
					this.secondaryIcon = Image.createImage(bytes, 0, bytes.length);
					return;
				}
				break;
			}
			case 9: {
				if (bytes != null && bytes.length > 0) {
					// Any non-empty check field makes the row checkable; a nonzero first byte
					// means checked.
					this.checkable = true;
					this.setChecked(bytes[0] != 0);
					return;
				}
				break;
			}
			case 10: {
				this.checkedText = StringUtil.fromBytes(bytes);
				return;
			}
			default: {
				super.readField(tag, bytes);
				break;
			}
		}
	}
}
