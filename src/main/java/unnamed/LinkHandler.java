package unnamed;

/**
 * 链接处理程序。
 */
public interface LinkHandler {
    /**
     * 当链接值发生更改时的回调方法。
     * @param id 表示更改的链接的标识符。
     * @param value 更改后的链接新值。
     */
    void onValueChanged(String id, Object value);
}
