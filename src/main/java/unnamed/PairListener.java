package unnamed;

public interface PairListener {
    /**
     * Called with each key and value of a parsed property list.
     */
    public void onPair(String key, String value);
}
