package unnamed;

/**
 * Receives either a single result with an int, or an array of string values.
 */
public abstract interface ResultListener
{
    public abstract void onResult(Writable writable, String s, int i);

    public abstract void onResults(Writable writable, String values[]);
}
