package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class Message implements Payload
{
	/**
	 * Shared results meaning "not enough memory" and "transmission failed" (see
	 * CommonUtils.checkOperationResult); withItems changes them in place, so any code holding one
	 * sees the change.
	 */
	public static final Message noMemory = new Message();
	public static final Message sendFailed = new Message();

	public byte type = 0;

	public Vector items;

	public Vector extras;

	public final Message withItems(byte type, Vector items)
	{
		this.type = type;
		this.items = items;
		return this;
	}

	/**
	 * Writes nothing by default.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
	}
}
