package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * InfoItem 类表示信息项目。
 */
public final class InfoItem extends ViewItem implements FieldReader {

    private String text;

    /**
     * InfoItem 类的构造函数，用于根据消息列表屏幕创建信息项目。
     * @param parent 消息列表屏幕
     */
    private InfoItem(MessageListScreen parent) {
        // This item takes no space, cannot get focus and draws nothing. It exists only to carry
        // its label and description text.
        super(parent, 0);
    }

    /**
     * 布局信息项目。
     * @param font 字体
     * @param x1 X 坐标
     * @param y1 Y 坐标
     * @param x2 下一个 X 坐标
     * @param y2 下一个 Y 坐标
     * @param maxX 最大 X 坐标
     */
    public final void layout
        (Font font, int x1, int y1, int x2, int y2, int maxX) {

        x = x1;
        y = y1;
        width = 0;
        // Because the height is 0, the baseline and the bottom both sit at the item's top.
        baseY = bottomY = y + getHeight();
    }

    /**
     * 获取信息项目的高度
     * @return 信息项目的高度
     */
    public final int getHeight() {
        return 0;
    }

    /**
     * 获取信息项目的宽度
     * @return 信息项目的宽度
     */
    public final int getWidth() {
        return 0;
    }

    /**
     * 判断信息项目是否可聚焦
     * @return 信息项目是否可聚焦
     */
    public final boolean isFocusable() {
        return false;
    }

    /**
     * 绘制信息项目（不绘制任何内容）
     * @param g 图形对象
     * @param x X 坐标
     * @param y1 Y 坐标
     * @param width 宽度
     * @param height 高度
     * @param y 垂直偏移
     * @param selected 是否选中
     * @param y0 水平缩进
     */
    public final void drawItem(Graphics g, int x, int y1, int width,
        int height, int y, boolean selected, int y0) {
    }

    /**
     * 获取信息项目的描述文本
     * @return 信息项目的描述文本
     */
    public final String getDescription() {
        // Returns the key 2 text, normalized.
        return StringUtil.nullToEmpty(text);
    }

    /**
     * InfoItem 类的构造函数，用于根据消息列表屏幕和输入流创建信息项目。
     *
     * @param parent 消息列表屏幕
     * @param in     输入流
     * @throws IOException 如果读取输入流时发生异常，则抛出 IOException
     */
    public InfoItem(MessageListScreen parent, InputStream in)
        throws IOException {

        this(parent);
        // Calls readField() once for each entry in the stream.
        CommonUtils.readEntries(in, this);
    }

    /**
     * 实现 FieldReader 接口的 readField 方法，用于读取字段
     * @param key 字段的键
     * @param value 字段的值
     * @throws IOException 如果读取字段时发生异常，则抛出 IOException
     */
    public final void readField(byte key, byte[] value) throws IOException {
        // Key 1 sets the label text and key 2 the description. Any other key goes to ViewItem.
        switch (key) {
            case 1:
                setRawText(StringUtil.fromBytes(value));
                break;
            case 2:
                text = StringUtil.fromBytes(value);
                break;
            default:
                super.readField(key, value);
        }
    }

}
