/*
 * Form field that shows a label and a boxed, word-wrapped text value, edited in a TextInputDialog
 * whose result comes back through onValueChanged. setText drops the cached lines, layout rewraps
 * only then and caches the height, and drawItem paints the label and the visible lines. Fields can
 * also be read as tagged entries from a stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextItem extends ViewItem implements TextInputListener, FieldReader
{
	private int labelWidth;

	private int minLines;

	private String label5;

	/**
	 * Title for the input dialog; falls back to the label
	 */
	private String dialogTitle;

	/**
	 * Text value, cut to the maximum length
	 */
	private String text;

	/**
	 * Text as drawn (masked for password fields)
	 */
	private String displayText;

	private int itemWidth;
	private boolean labelInline;
	private int contentHeight;

	/**
	 * Text line wrapper, only alive while wrapping
	 */
	private TextWrapper layout;

	/**
	 * Wrapped lines
	 */
	private Vector lines;

	private int constraints;
	private int maxLength;

	/**
	 * Call order matters: label before dialog title, which falls back to it; labelWidth before the
	 * inline check; maxLength before the text it cuts.
	 */
	public TextItem(MessageListScreen form, String label, String dialogTitle,
			String text, int minLines, int maxLength, int constraints,
			boolean labelInline, int labelWidth)
	{
		super(form, 3);
		setLabel2(label);
		setDialogTitle(dialogTitle);
		setMaxLength(maxLength);
		this.constraints = constraints;
		this.labelWidth = labelWidth;
		setLabelInline(labelInline);
		setText(text);
		this.minLines = minLines;
	}

	public TextItem(MessageListScreen form, String label, String dialogTitle,
			String text, int maxLength, int constraints, boolean labelInline,
			int labelWidth)
	{
		this(form, label, dialogTitle, text, 1, maxLength, constraints, labelInline,
				labelWidth);
	}

	/**
	 * Zero or negative lengths mean no given limit and become 4096.
	 */
	private void setMaxLength(int value)
	{
		maxLength = (value <= 0) ? 4096 : value;
	}

	private void setLabel2(String input)
	{
		label5 = StringUtil.nullToEmpty(input);
	}

	private void setDialogTitle(String input)
	{
		dialogTitle = (input == null) ? label5 : input;
	}

	/**
	 * Inline only when the fixed label width is under a third of the screen, e.g. under 80 on a
	 * 240-pixel screen.
	 */
	private void setLabelInline(boolean value)
	{
		this.labelInline = value && labelWidth < Screen.screenWidth / 3;
	}

	/**
	 * Null becomes empty; a 150-char input with maxLength 100 keeps its first 100 chars. Clearing
	 * lines forces the next layout to rewrap.
	 */
	public final void setText(String input)
	{
		String value = StringUtil.nullToEmpty(input);
		this.displayText = value;
		if (value.length() > maxLength)
		{
			value = value.substring(0, maxLength);
		}
		text = value;
		lines = null;
		contentHeight = 0;
		itemWidth = 0;
	}

	public final String getValue()
	{
		return StringUtil.nullToEmpty(text);
	}

	public final String getDescription()
	{
		return getValue();
	}

	/**
	 * Wrapping happens only when lines is null; otherwise the cached height is reused and only the
	 * bottom positions move with startY.
	 */
	public final void layout(Font font, int borderX, int startY, int nextLeft,
			int maxHeight, int width)
	{
		this.width = borderX;
		x = borderX;
		bottomY = startY;
		y = startY;
		baseY = startY;

		if (lines == null)
		{
			contentHeight = 0;
			layout = new TextWrapper();
			lines = new Vector();

			displayText = (constraints & TextField.PASSWORD) == 0 ? text
					: StringUtil.repeat('*', text.length());
			// Wrap width leaves 18 pixels of box margin plus any inline label, e.g. 240 minus 18
			// gives 222 with the label above.
			layout.wrap(
					displayText,
					lines,
					font,
					x,
					width
							- 8
							- 8
							- 2
							- (labelInline ? getLabelWidth(font) : 0), -1, -1,
					-1);

			layout = null; // gc

			// remove leading empty line
			if (!lines.isEmpty() && lines.firstElement() == Span.EMPTY)
				lines.removeElementAt(0);

			// Six pixels of padding, the lines, and one more line when a label sits above the box;
			// e.g. 3 lines of 16 with a label give 6 + 48 + 16 = 70.
			contentHeight = 6
					+ getLinesHeight()
					+ (labelInline || StringUtil.isEmpty(label5) ? 0
							: Resources.lineHeight);
			this.itemWidth = width;
		}
		bottomY = baseY = y + contentHeight;
		this.width = nextLeft;
	}

	public final int getMinWidth()
	{
		return (layout == null) ? 0 : layout.getProcessed();
	}

	public final int getMinHeight()
	{
		return StringUtil.isEmpty(text) ? 1 : text.length();
	}

	public final void reset()
	{
		if (layout != null)
			layout.stop();
	}

	/**
	 * Counts at least minLines lines, e.g. minLines 2 with one wrapped line gives two line
	 * heights; zero lines still get one line height.
	 */
	private int getLinesHeight()
	{
		int numLines = (lines == null) ? 0 : Math.max(minLines, lines.size());
		int height = numLines * Resources.lineHeight;
		if (numLines == 0)
		{
			height += Resources.lineHeight;
		}
		return height;
	}

	public final int getHeight()
	{
		return contentHeight;
	}

	public final int getWidth()
	{
		return itemWidth;
	}

	public final boolean isFocusable()
	{
		return true;
	}

	private int getLabelWidth(Font font)
	{
		return Math.max(labelWidth, font.stringWidth(StringUtil
				.nullToEmpty(label5)));
	}

	public final void drawItem(Graphics g, int x, int y, int width,
			int contentHeight, int viewportHeight, boolean selected,
			int padding)
	{
		int lineCount = lines == null ? 0 : lines.size();
		int baseBottom = y + contentHeight;
		x += padding;
		width -= 2 * padding;
		x += 4;
		y += viewportHeight + 3;
		width -= 8;

		int boxHeight = getLinesHeight();
		if (!StringUtil.isEmpty(label5))
		{
			g.setColor(0x000000);
			g.drawString(label5, x, y + Resources.textOffsetY, 0);

			int labelW = getLabelWidth(g.getFont());
			if (labelInline)
			{
				x += labelW + 2;
				width -= labelW + 2;
			}
			else
			{
				y += Resources.lineHeight;
			}
		}

		final int lineHeight = g.getFont().getHeight();
		CommonUtils.drawBox(g, x, y, width, boxHeight,
				selected ? Colors.selectionColor : 0xffffff, // background
				selected ? Colors.focusBorder : 0xcccccc, // border light
				0x444444,// border dark
				selected ? Colors.selectionColor : 0xffffff);

		int startLine = Math.max(-y / lineHeight, 0);
		for (int i = startLine; i < lineCount; ++i)
		{
			Span line = (Span) lines.elementAt(i);
			int xLine = x + 4;
			int baseBottomLine;
			if ((baseBottomLine = y + i * lineHeight) >= baseBottom)
				break;

			line.drawTextAligned(g, displayText, xLine, baseBottomLine,
					0, -1, -1, this.flags, width - 8);
		}
	}

	public final void notifyChanged()
	{
		TextInputDialog dialog = new TextInputDialog(dialogTitle, text,
				maxLength, constraints);
		dialog.show(this);
	}

	public final void onValueChanged(String result, Object tag)
	{
		setText(result);
		parent.requestRepaintIfAllowed();
		parent.onItemSelected(this);
	}

	public TextItem(MessageListScreen form, InputStream in) throws IOException
	{
		this(form, null, null, null, 0, 0, false, 0);
		CommonUtils.readEntries(in, this);
	}

	/**
	 * Tag 8 turns inline on only when the first byte is 1 and is checked against labelWidth as set
	 * so far, so a tag 7 must come first to count; tag 9 reads a signed byte, 0 when empty;
	 * unknown tags go to ViewItem.
	 */
	public final void readField(byte tag, byte[] input) throws IOException
	{
		switch (tag)
		{
		case 1:
			setRawText(StringUtil.fromBytes(input));
			return;
		case 2:
			setText(StringUtil.fromBytes(input));
			return;
		case 3:
			setLabel2(StringUtil.fromBytes(input));
			return;
		case 4:
			setDialogTitle(StringUtil.fromBytes(input));
			return;
		case 5:
			setMaxLength(CommonUtils.bytesToInt(input));
			return;
		case 6:
			constraints = CommonUtils.bytesToInt(input);
			return;
		case 7:
			labelWidth = CommonUtils.bytesToShort(input);
			return;
		case 8:
			setLabelInline(input != null && input[0] == 1);
			return;
		case 9:
			minLines = input != null && input.length > 0 ? input[0] : 0;
			return;
		default:
			super.readField(tag, input);
			return;
		}
	}
}
