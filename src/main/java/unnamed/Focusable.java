package unnamed;

/**
 * Focusable 接口定义了可获取焦点的控件的基本行为。
 */
public interface Focusable {
    /**
     * 检查控件是否有效。
     * @return 如果控件有效，则返回 true；否则返回 false。
     */
    boolean isValid();

    /**
     * 获取控件的值。
     * @return 控件的值。
     */
    String getValue();
}
