package unnamed;

public interface StringMatcher {

    /**
     * Returns whether the two strings match under the implementer's rule.
     */
    public abstract boolean matches(String string, String s);
}
