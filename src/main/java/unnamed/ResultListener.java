/*
 * Callback that receives, for a FileReceiver, one text-and-value result or a string array.
 */
package unnamed;

public abstract interface ResultListener
{
    public abstract void onResult(FileReceiver receiver, String text, int value);

    public abstract void onResults(FileReceiver receiver, String values[]);
}
