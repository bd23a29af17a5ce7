package unnamed;

/**
 * 标签
 */
public final class Tag {
    /**
     * 标签名称
     */
    public String name;

    /**
     * 标签代码
     */
    public int code;

    /**
     * 标签标题
     */
    public String title;

    /**
     * 标签权重
     */
    public int weight;

    /**
     * 构造函数，创建标签对象
     * @param name 标签名称
     * @param code 标签代码
     * @param title 标签标题
     * @param weight 标签权重
     */
    public Tag(String name, int code, String title, int weight) {
        this.name = name;
        this.code = code;
        this.title = title;
        this.weight = weight;
    }

    /**
     * 重写 toString 方法，返回标签名称
     * @return 标签名称
     */
    public final String toString() {
        return name;
    }

    /**
     * 重写 equals 方法，比较标签名称是否相等
     * @param o 待比较的标签对象
     * @return 标签名称是否相等
     */
    public final boolean equals(Object o) {
        // Two tags are equal when their names match, with a null-safe comparison; code, title and
        // weight are ignored. Any other object falls back to identity.
        return o instanceof Tag ? StringUtil.isEqual(name, ((Tag)o).name) : super.equals(o);
    }

    /**
     * Hashes the name alone, as equals compares it.
     */
    public final int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
