package unnamed;

/**
 * SubmitControl 接口定义了表单提交控件：BrowserPage 按它记下提交的地址和方法。
 */
public interface SubmitControl {
    /**
     * 检查控件是否可以提交（label 和提交方法都不为空）。
     * @return 如果可以提交，则返回 true；否则返回 false。
     */
    boolean isValid();

    /**
     * 获取提交方法。
     * @return 提交方法（如 GET、POST），可为空。
     */
    String getValue();
}
