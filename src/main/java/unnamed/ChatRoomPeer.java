package unnamed;

import Main.MORANGE;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ChatRoomPeer extends ChatPeer
{

	/**
	 * Numbers of string fields and flag bytes this peer reports to shared peer code.
	 */
	public final byte getStringSlots()
	{
		return 2;
	}

	public final byte getFlagSlots()
	{
		return 1;
	}

	public ChatRoomPeer(InputStream in)
	{
		this(in, UserListScreen.getInstance());
	}

	private ChatRoomPeer(InputStream in, MessageListScreen form)
	{
		super(form);
		readFromStream(in);
	}

	/**
	 * Flag 0 set to 1 marks a member built from a name and profile; hasName reads that flag.
	 */
	public ChatRoomPeer(String name, String profile)
	{
		super(UserListScreen.getInstance());
		setField((byte) 0, name);
		setField((byte) 1, profile);
		setFlag((byte) 0, (byte) 1);
	}

	private boolean hasName()
	{
		return getFlag((byte) 0) != 0;
	}

	/**
	 * Joins field 1 with field 0 plus the app domain and the default domain; sorting and the first
	 * column both use this text.
	 */
	public final String getIdentifier()
	{
		return StringUtil.join(getField((byte) 1), StringUtil.combineAddress(
				StringUtil.combineAddress(getField((byte) 0),
						MORANGE.instance.domain), Localizer.defaultDomain));
	}

	/**
	 * Read order is field 0, field 1, then one flag byte; a failure is only logged and leaves
	 * later fields unset.
	 */
	private void readFromStream(InputStream in)
	{
		try
		{

			setField((byte) 0, StringUtil.fromBytes(CommonUtils
					.readBytePrefixedBytes(in)));
			setField((byte) 1, StringUtil.fromBytes(CommonUtils
					.readBytePrefixedBytes(in)));
			setFlag((byte) 0, (byte) in.read());
		}
		catch (Exception e)
		{
			MORANGE.instance.logger.log("ChatRoomPeer.fromBytes: " + e);
		}
	}

	public final int compareTo(Orderable orderable)
	{
		ChatRoomPeer other = (ChatRoomPeer) orderable;
		return StringUtil.compare(getIdentifier(), other.getIdentifier());
	}

	public final Image getIcon()
	{
		Image image = Resources.getIcon(Resources.chatIconKey);
		return hasName() ? Resources.getIcon((Object) image) : Resources
				.getIconVariant(image);
	}

	public final String getColumnText(int column)
	{
		return (column == 0) ? getIdentifier() : "";
	}

	public final byte getIntSlots()
	{
		return 1;
	}

	/**
	 * Two members are equal by field 0 (the id) alone, with the last argument of isEqual set to true.
	 */
	public final boolean equalsPeer(ChatPeer peer)
	{
		if (!(peer instanceof ChatRoomPeer))
			return false;
		ChatRoomPeer other = (ChatRoomPeer) peer;
		return StringUtil.isEqual(other.getField((byte) 0),
				getField((byte) 0), true);
	}

	public final boolean passesFilter(ListFilter filter)
	{
		return super.passesFilter(filter, true);
	}

}
