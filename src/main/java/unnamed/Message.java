package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class Message implements Payload
{
	/**
	 * Shared instances; withItems changes them in place, so any code holding one sees the change.
	 */
	public static final Message typeA = new Message();
	public static final Message typeB = new Message();

	public byte type = 0;

	public Vector items;

	public Vector extras;

	public final Message withItems(byte value, Vector types)
	{
		this.type = value;
		items = types;
		return this;
	}

	/**
	 * Writes nothing by default.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
	}
}
