/*
 * Callback that receives one byte array passed in by its caller.
 */
package unnamed;

public interface ByteReceiver
{

	public abstract void receive(byte[] extraData);

}
