package unnamed;

public interface PairListener {
    /**
     * Called with a pair of strings.
     */
    public void onPair(String first, String second);
}
