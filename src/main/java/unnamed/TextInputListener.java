package unnamed;

/**
 * 文本输入结果的处理程序（TextInputDialog）。
 */
public interface TextInputListener {
    /**
     * 用户按“确定”后的回调方法。
     * @param text 输入的文本。
     * @param tag 创建对话框时给出的标记。
     */
    void onValueChanged(String text, Object tag);
}
