/*
 * Shows a piece of text wrapped into lines of Span objects by a TextWrapper, and can also act as a
 * link or submit control when a label is set. Constructors or readField, fed by
 * CommonUtils.readEntries from a stream, set the text, flags, colours and link fields. layout
 * wraps the text once and caches the lines until setSource clears them. hitTest and drawItem then
 * work from those cached lines, so before the first layout they find nothing and draw nothing.
 * When a confirm text is set, notifyChanged first asks for confirmation through a Yes/No menu.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 此类表示带有样式的文本项。
 */
public final class StyledItem extends ViewItem
    implements FieldReader, SubmitControl {

    /**
     * setSource passes the text through nullToEmpty, so after construction this is never null.
     */
    private String text;
    /**
     * A value of -1 means no colour is set; drawItem gives an unselected link the colour 0xFF when
     * this is negative.
     */
    public int fgColor = -1;
    private int bgColor = -1;
    /**
     * No method in this class assigns this, so wrap always receives -1 here.
     */
    private int wrapWidth = -1;
    /**
     * A null value means the text must be wrapped again; setSource sets it to null and the next
     * layout rebuilds it.
     */
    private Vector lines;
    /**
     * This is non-null only while wrap runs inside layout, so getMinWidth and reset see a wrapper
     * only during that call.
     */
    private TextWrapper layouter;
    private int contentWidth;
    private int contentHeight;
    /**
     * True when the wrapper's first line was Span.EMPTY; that line is dropped and the item is
     * moved to the next-line position.
     */
    private boolean headerFlag = false;
    /**
     * Together with selEnd, -1 means no selection range is set.
     */
    private int selStart;
    private int selEnd;
    private String confirmText;
    private String linkUrl;

    /**
     * 创建一个新的StyledItem实例。
     *
     * @param parent 父消息列表屏幕。
     * @param text 要显示的文本。
     * @param selStart 选择的起始位置。
     * @param selEnd 选择的结束位置。
     * @param flags 文本的样式标志。
     * @param fgColor 前景色。
     * @param bgColor 背景色。
     * @param linkUrl 标签文本。
     */
    public StyledItem(MessageListScreen parent, String text, int selStart, int selEnd,
                      int flags, int fgColor, int bgColor, String linkUrl) {
        super(parent, flags);
        setSource(text, selStart, selEnd);
        this.fgColor = fgColor;
        this.bgColor = bgColor;
        // The last argument is stored as the inherited label, not in linkUrl; only readField key 6
        // sets linkUrl.
        this.label = linkUrl;
    }

    /**
     * 创建一个新的StyledItem实例，使用默认的选择起始位置和结束位置。
     *
     * @param parent 父消息列表屏幕。
     * @param text 要显示的文本。
     * @param flags 文本的样式标志。
     * @param fgColor 前景色。
     * @param bgColor 背景色。
     * @param linkUrl 标签文本。
     */
    public StyledItem(MessageListScreen parent, String text, int flags, int fgColor,
                      int bgColor, String linkUrl) {
        this(parent, text, -1, -1, flags, fgColor, bgColor, linkUrl);
    }

    /**
     * 创建一个新的StyledItem实例，使用默认的选择起始位置和结束位置，标签为null。
     *
     * @param parent 父消息列表屏幕。
     * @param text 要显示的文本。
     * @param flags 文本的样式标志。
     * @param fgColor 前景色。
     * @param bgColor 背景色。
     */
    public StyledItem(MessageListScreen parent, String text, int flags, int fgColor, int bgColor) {
        this(parent, text, flags, fgColor, bgColor, null);
    }

    /**
     * 创建一个新的StyledItem实例，使用默认的选择范围和默认颜色。
     *
     * @param parent 父消息列表屏幕。
     * @param text 要显示的文本。
     * @param flags 文本的样式标志。
     */
    public StyledItem(MessageListScreen parent, String text, int flags) {
        this(parent, text, flags, -1, -1);
    }

    /**
     * 创建一个新的StyledItem实例，使用默认的选择范围、样式标志和颜色。
     *
     * @param parent 父消息列表屏幕。
     * @param text 要显示的文本。
     */
    public StyledItem(MessageListScreen parent, String text) {
        this(parent, text, -1, -1);
    }

    /**
     * 创建一个新的StyledItem实例，使用默认的样式标志和颜色。
     *
     * @param parent 父消息列表屏幕。
     * @param text 要显示的文本。
     * @param selStart 选择的起始位置。
     * @param selEnd 选择的结束位置。
     */
    public StyledItem(MessageListScreen parent, String text, int selStart, int selEnd) {
        // Uses flags 3, no colours and no label.
        this(parent, text, selStart, selEnd, 3, -1, -1, null);
    }

    /**
     * 获取链接URL。
     *
     * @return 链接URL。
     */
    public final String getValue() {
        return linkUrl;
    }

    /**
     * 检查StyledItem是否有效。
     *
     * @return 如果StyledItem有效，则返回true，否则返回false。
     */
    public final boolean isValid() {
        // Valid only when both the label and linkUrl are non-empty.
        return !StringUtil.isEmpty(label) && !StringUtil.isEmpty(linkUrl);
    }

    /**
     * 设置要显示的文本。
     *
     * @param value 要显示的文本。
     */
    public final void setText(String value) {
        setSource(value, -1, -1);
    }

    /**
     * 设置文本的源和选择范围。
     *
     * @param text 要显示的文本。
     * @param selStart 选择的起始位置。
     * @param selEnd 选择的结束位置。
     */
    private void setSource(String text, int selStart, int selEnd) {
        this.text = StringUtil.nullToEmpty(text);
        // Clearing the lines and sizes makes the next layout wrap the new text again.
        lines = null;
        contentWidth = contentHeight = 0;
        this.selStart = selStart;
        this.selEnd = selEnd;
    }

    /**
     * 对StyledItem进行布局。
     *
     * @param font 字体。
     * @param x 左边距。
     * @param y 顶部边距。
     * @param nextX 下一个X坐标。
     * @param nextY 下一个Y坐标。
     * @param maxX 最大X坐标。
     */
    public final void layout(Font font, int x, int y, int nextX, int nextY, int maxX) {
        width = x;
        this.x = x;
        baseY = y;
        bottomY = y;
        this.y = y;

        // The item moves to (nextX, nextY) when that line is more than 5/3 of a font height below
        // y, or when x is already at maxX. With a 12-pixel font the limit is 20, so nextY = y + 24
        // moves it.
        if (nextY > this.y + font.getHeight() * 5 / 3 || this.x >= maxX) {
            this.y = nextY;
            this.x = nextX;
        }

        if (lines == null) {
            contentHeight = 0;
            layouter = new TextWrapper();
            lines = new Vector();
            layouter.wrap
                (text, lines, font, this.x, maxX - 0, wrapWidth,
                    selStart, selEnd);
            layouter = null;
            // A leading Span.EMPTY is removed before contentHeight is counted, so it adds no
            // height.
            if (!lines.isEmpty() && lines.firstElement() == Span.EMPTY) {
                headerFlag = true;
                lines.removeElementAt(0);
            } else {
                headerFlag = false;
            }
            contentHeight = font.getHeight() * lines.size();
        }

        if (headerFlag) {
            this.y = nextY;
            this.x = nextX;
        } else if ((flags & 8) != 0) {
            if (!lines.isEmpty()) {
                Span span = (Span)lines.firstElement();
                if (span != null) {
                    this.x = nextX + maxX - 0 - font.substringWidth
                        (text, span.start, span.length());
                }
            }
        }
        // baseY is the lower of the next-line position and the bottom of the wrapped text.
        baseY = Math.max(nextY, this.y + font.getHeight() * lines.size());

        // Flag 2 makes the item fill whole rows: the bottom is baseY, the following item starts at
        // nextX, and the width runs to maxX.
        if ((flags & 2) != 0) {
            bottomY = baseY;
            width = nextX;
            contentWidth = maxX - this.x;
        } else {
            if (lines.isEmpty()) {
                // With no lines, bottomY stays y and width stays the x value set at the top.
                return;
            }
            // bottomY is the top of the last line. The next item starts where the last line ends;
            // a single line starts at this.x, while later lines start at nextX. Three lines with
            // nextX 2 and a 40-pixel last line give width 42.
            bottomY = this.y + font.getHeight() * (lines.size() - 1);
            Span span = (Span)lines.elementAt(lines.size() - 1);
            int v = font.substringWidth(text, span.start, span.length());
            width = v + (lines.size() == 1? this.x : nextX);
            contentWidth = lines.size() == 1? v : maxX - this.x;
        }
    }

    /**
     * 获取StyledItem的最小宽度。
     *
     * @return StyledItem的最小宽度。
     */
    public final int getMinWidth() {
        // This reports progress only while wrapping is in progress; otherwise it returns 0.
        return layouter == null? 0 : layouter.getProcessed();
    }

    /**
     * 重置StyledItem。
     */
    public final void reset() {
        if (layouter != null) {
            layouter.stop();
        }
    }

    /**
     * 获取StyledItem的高度。
     *
     * @return StyledItem的高度。
     */
    public final int getHeight() {
        return contentHeight;
    }

    /**
     * 获取StyledItem的宽度。
     *
     * @return StyledItem的宽度。
     */
    public final int getWidth() {
        return contentWidth;
    }

    /**
     * 获取文本长度；有选择范围时为范围长度，文本为空时为1。
     *
     * @return 文本长度。
     */
    public final int getMinHeight() {
        if (StringUtil.isEmpty(text)) {
            return 1;
        } else {
            // With a selection range the result is its length, so selStart 2 and selEnd 7 give 5.
            return selStart >= 0 && selEnd >= 0? selEnd - selStart :
                text.length();
        }
    }

    /**
     * 检查StyledItem是否可聚焦。
     *
     * @return 如果StyledItem可聚焦，则返回true，否则返回false。
     */
    public final boolean isFocusable() {
        // Only items with a label can take focus.
        return !StringUtil.isEmpty(label);
    }

    /**
     * 检查给定坐标是否位于StyledItem的边界内。
     *
     * @param x 横坐标。
     * @param y 纵坐标。
     * @return 如果给定坐标位于StyledItem的边界内，则返回true，否则返回false。
     */
    public final boolean hitTest(int x, int y) {
        if (lines == null) {
            return false;
        }
        int v = this.y;
        for (int i = 0; i < lines.size(); ++i) {
            Span span = (Span)lines.elementAt(i);
            // Only the first line starts at this.x, and later lines start at 0. Flag 8 puts every
            // line at this.x, and flag 4 offsets each line by half of getViewHeight minus its
            // width.
            int w = i == 0? this.x : 0;
            // Widths come from Resources.font and rows from Resources.lineHeight, not from the
            // font given to layout.
            int z = Resources.font.substringWidth
                (text, span.start, span.length());
            if ((flags & 8) != 0) {
                w = this.x;
            } else if ((flags & 4) != 0) {
                w = (MessageListScreen.getViewHeight() - z) / 2;
            }
            if (CommonUtils.containsPoint
                (x, y, w, v, z, Resources.lineHeight)) {
                return true;
            } else {
                v += Resources.lineHeight;
            }
        }
        return false;
    }

    /**
     * 若设置了确认文本，先显示确认菜单；否则交由父类处理。
     */
    public final void notifyChanged() {
        if (StringUtil.isEmpty(confirmText)) {
            super.notifyChanged();
        } else {
            Vector choices = new Vector();
            // The Yes command carries this item as its payload, and the No command carries none.
            MenuCommand okCommand = new MenuCommand
                (2, Localizer.translate("Yes"), 1, 0, this);
            MenuCommand cancelCommand = new MenuCommand
                (3, Localizer.translate("No"), 1, 1, null);
            choices.addElement(okCommand);
            choices.addElement(cancelCommand);
            parent.showMenu(confirmText, null, choices, 0);
        }
    }

    /**
     * 绘制StyledItem。
     *
     * @param g 图形上下文。
     * @param x 横坐标。
     * @param y 纵坐标。
     * @param width 宽度。
     * @param height 高度。
     * @param distance 距离。
     * @param selected 是否选中。
     * @param advance 前进。
     */
    public final void drawItem
        (Graphics g, int x, int y, int width, int height, int distance,
         boolean selected, int advance) {
        if (lines == null) {
            return;
        }

        int size = lines.size();
        int v = y + distance;
        int fgColor = this.fgColor;
        int bgColor = this.bgColor;
        int underlineColor = -1;
        int flags = this.flags;

        // A selected link is underlined in the selection colour. An unselected one gets flag 0x40
        // and colour 0xFF (or its own fgColor) unless flag 0x200 is set, which removes 0x40
        // instead.
        if (!StringUtil.isEmpty(label)) {
            if (selected) {
                underlineColor = Colors.selectionColor;
            } else if ((flags & 0x200) == 0) {
                flags |= 0x40;
                fgColor = this.fgColor < 0? 0xFF : this.fgColor;
            } else {
                flags &= ~0x40;
            }
        }

        // The background is filled only when a colour is set and flag 4 is set, or flags 1 and 2
        // are both set.
        if (this.bgColor >= 0 && ((flags & 4) != 0 || (flags & 1) != 0 && (flags & 2) != 0)) {
            g.setColor(this.bgColor);
            g.fillRect(x, v, width, contentHeight);
        }
        int scanMinY = y + height;
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        for (int i = Math.max(-v / lineHeight, 0); i < size; ++i) {
            Span span = (Span)lines.elementAt(i);
            // The first line of an uncentred item, and every line under flag 8, starts at this.x;
            // the others start at x + advance.
            int baseX = (i == 0 && (this.flags & 4) == 0) ||
                (this.flags & 8) != 0 ? this.x - 0 : x + advance + 0;
            int lineY = v + lineHeight * i;
            // Drawing stops at the first line that starts at or below y + height.
            if (lineY >= scanMinY) {
                break;
            }
            span.drawText
                (g, text, baseX, lineY, fgColor, bgColor, parent.sortOrder,
                    underlineColor, flags | (size > 1 && i < size - 1?
                    32 : 0), width - advance * 2);
        }
    }

    /**
     * 从输入流中读取StyledItem的数据。
     *
     * @param in 输入流。
     * @throws IOException 如果读取过程中出现错误，将抛出IOException。
     */
    public StyledItem(MessageListScreen parent, InputStream in) throws IOException {
        // The item starts with empty text and flags 0, then readEntries calls readField once for
        // each stored entry.
        this(parent, null, 0);
        CommonUtils.readEntries(in, this);
    }

    /**
     * 从输入流中读取StyledItem的指定字段数据。
     *
     * @param key 字段的键。
     * @param value 字段的值。
     * @throws IOException 如果读取过程中出现错误，将抛出IOException。
     */
    public final void readField
        (byte key, byte[] value) throws IOException {
        switch (key) {
            case 1:
                setRawText(StringUtil.fromBytes(value));
                break;
            case 2:
                setText(StringUtil.fromBytes(value));
                break;
            case 3:
                // Key 3 reads the first byte, so its value needs at least one byte; only the value
                // 1 adds flag 0x20.
                if (value[0] == 1) {
                    flags |= 0x20;
                }
                break;
            case 4:
                // The low three bits of key 4 map to flags 128, 256 and 512.
                if ((value[0] & 1) != 0) {
                    addFlags(128);
                }
                if ((value[0] & 0x02) != 0) {
                    addFlags(256);
                }
                if ((value[0] & 0x04) != 0) {
                    addFlags(512);
                }
                break;
            case 5:
                // A key 5 entry always enables confirmation, using the translated "Confirm?" text
                // as the default.
                confirmText = StringUtil.orDefault
                    (StringUtil.fromBytes(value), Localizer.translate("Confirm?"));
                break;
            case 6:
                linkUrl = StringUtil.fromBytes(value);
                break;
            // Keys 84 and 85 set the background and foreground colours from the value's bytes.
            case 84:
                bgColor = CommonUtils.bytesToInt(value);
                break;
            case 85:
                fgColor = CommonUtils.bytesToInt(value);
                break;
            default:
                super.readField(key, value);
        }
    }

}
