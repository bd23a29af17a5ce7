package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * SeparatorItem 类继承自 ViewItem 类，用于表示一条分隔线项。
 */
public final class SeparatorItem extends ViewItem
    implements FieldReader, OrderedItem {

    private int style;
    private int contentWidth;
    private int order;

    /**
     * SeparatorItem 的构造函数，用于创建一条分隔线项。
     * @param parent 父容器
     * @param style 分隔线的样式
     */
    public SeparatorItem(MessageListScreen parent, int style) {
        // Always built with flags 3.
        super(parent, 3);
        this.style = style;
    }

    /**
     * 布局分隔线项。
     * @param font 字体
     * @param left 分隔线的左边界
     * @param top 分隔线的顶边界
     * @param nextLeft 布局区域的左边界
     * @param nextTop 布局区域的顶边界
     * @param rightLimit 右边界
     */
    public final void layout
        (Font font, int left, int top, int nextLeft, int nextTop, int rightLimit) {
        x = left;
        y = top;
        // Setting width to nextLeft makes the next item start at the beginning of a line. The line
        // itself spans up to rightLimit.
        width = nextLeft;
        baseY = bottomY = y + getHeight();
        contentWidth = rightLimit;
    }

    /**
     * 获取分隔线项的高度。
     * @return 分隔线项的高度
     */
    public final int getHeight() {
        // Styles 3 and 5 take 1 pixel of height; all other styles take 5.
        return style == 3 || style == 5? 1 : 5;
    }

    /**
     * 获取分隔线项的宽度。
     * @return 分隔线项的宽度
     */
    public final int getWidth() {
        return contentWidth;
    }

    /**
     * 判断分隔线项是否可获得焦点。
     * @return 如果分隔线项可获得焦点返回 true，否则返回 false
     */
    public final boolean isFocusable() {
        return false;
    }

    /**
     * 获取分隔线项的排序序号。
     * @return 分隔线项的排序序号
     */
    public final int getSortOrder() {
        return order;
    }

    /**
     * 绘制分隔线项。
     * @param g 图形上下文
     * @param x 分隔线的左边界
     * @param y 分隔线的顶边界
     * @param width 分隔线的宽度
     * @param height 分隔线的高度
     * @param sore 垂直偏移
     * @param accepted 是否选中
     * @param scoreWidth 水平缩进
     */
    public final void drawItem(Graphics g, int x, int y, int width,
        int height, int sore, boolean accepted, int scoreWidth) {
        // Styles 4 and 5 draw nothing; style 5 still takes 1 pixel of height.
        if (style == 4 || style == 5) {
            return;
        }

        g.setColor(0xCCCCCC);
        // Style 0 draws the line in the middle of the visible height, style 1 at the top, and any
        // other style at the bottom.
        y += sore + (style == 0? getVisibleHeight() / 2 :
            style == 1? 0 : getVisibleHeight());
        // The line is inset by scoreWidth at both ends.
        g.drawLine(x + scoreWidth, y, x + width - scoreWidth, y);
    }

    /**
     * 构造函数，用于从输入流中读取分隔线项的数据。
     * @param parent 父容器
     * @param in 输入流
     * @throws IOException 读取输入流时可能抛出 IOException
     */
    public SeparatorItem(MessageListScreen parent, InputStream in)
        throws IOException {

        // Stream-built separators default to style 0 until key 1 is read.
        this(parent, 0);
        CommonUtils.readEntries(in, this);
    }

    /**
     * 读取分隔线项的数据字段。
     * @param key 字段的键
     * @param value 字段的值
     * @throws IOException 读取数据字段时可能抛出 IOException
     */
    public final void readField(byte key, byte[] value) throws IOException {
        // Key 1 sets the style and key 2 the sort order returned by getSortOrder(). Any other key goes to
        // ViewItem.
        switch (key) {
            case 1:
                style = CommonUtils.bytesToInt(value);
                break;
            case 2:
                order = CommonUtils.bytesToInt(value);
                break;
            default:
                super.readField(key, value);
        }
    }

}
