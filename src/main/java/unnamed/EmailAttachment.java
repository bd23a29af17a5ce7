package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Attachment record with two string slots (name, URL) and one int slot (size in bytes). Stored as
 * string 0 with a one-byte length prefix, string 1 with a two-byte length prefix, then int 0 as a
 * raw int.
 */
public final class EmailAttachment extends FieldRecord
{
	public EmailAttachment()
	{}

	public EmailAttachment(final String name, final String url, final int size)
	{
		super.setString((byte)0, name);
		super.setString((byte)1, url);
		super.setInt((byte)0, size);
	}

	public EmailAttachment(final InputStream inputStream)
	{
		super();
		this.readFrom(inputStream);
	}

	/**
	 * A read error is logged and does not propagate, so a truncated stream leaves the later fields
	 * unset.
	 */
	private void readFrom(final InputStream inputStream)
	{
		try
		{
			super.setString((byte)0, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(inputStream)));
			super.setString((byte)1, StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(inputStream)));
			super.setInt((byte)0, CommonUtils.readInt(inputStream));
		}
		catch (Exception ex)
		{
			MORANGE.instance.logger.log("EmailAttachment.fromBytes: " + ex);
		}
	}

	public final byte getStringCount()
	{
		return (byte)2;
	}

	public final byte getIntCount()
	{
		return (byte)1;
	}

	public final void writeTo(final OutputStream outputStream)
	{
		try
		{
			// Fields must be written in the same order and with the same prefix widths that
			// readFrom uses to read them.
			CommonUtils.writeBytePrefixedBytes(outputStream, StringUtil.toBytes(super.getString((byte)0)));
			CommonUtils.writeShortPrefixedBytes(outputStream, StringUtil.toBytes(super.getString((byte)1)));
			CommonUtils.writeInt(outputStream, super.getInt((byte)0));
		}
		catch (Exception ex)
		{
			MORANGE.instance.logger.log("EmailAttachment.toBytes: " + ex);
		}
	}
}
