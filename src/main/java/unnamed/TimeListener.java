/*
 * Callback interface through which implementers receive a long time value.
 */
package unnamed;

public interface TimeListener {
    public void onTime(long time);
}
