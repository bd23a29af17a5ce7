/*
 * readFrom decodes an incoming packet into extras according to its type byte, and writeTo
 * serializes the outgoing items vector according to the type. Both directions share the type
 * field, but the field layout of each type differs between them.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A message of the web protocol (channel BSI, default 29): page, form, cancel, image, audio and
 * search engine requests out; page documents, images, audio and search engine lists in.
 */
public final class WebPacket extends Message {

	/**
	 * Parsed in base 16, so any BSI property value must be hexadecimal.
	 */
	public final static int PROTOCOL_ID = Integer.parseInt(
			MORANGE.instance.getPropertyOrDefault("BSI", "1d"), 16);

	public final Message readFrom(InputStream stream) throws IOException {
		type = (byte) stream.read();
		extras = new Vector();
		// A type with no case here leaves extras empty.
		switch (type) {
		case 1:
		case 2:
		case 7:
			// Types 1, 2 and 7 keep the remaining bytes whole, in an array sized by ensureMemory
			// from what available() reports.
			byte[] raw = new byte[CommonUtils.ensureMemory(stream.available())];
			stream.read(raw);
			extras.addElement(raw);
			break;
		case 5:
			extras.addElement(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(stream)));
			extras.addElement(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(stream)));
			extras.addElement(CommonUtils.readIntPrefixedBytes(stream));
			break;
		case 9:
			extras.addElement(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(stream)));
			// Runs garbage collection first when the pending bytes exceed free memory.
			if (stream.available() > Runtime.getRuntime().freeMemory()) {
        System.gc();
      }
			int count = CommonUtils.readShort(stream);
			// The entries after the count are read from the stream returned by
			// openMaybeGzipStream, which allows compressed data.
			stream = CommonUtils.openMaybeGzipStream(stream);
			for (int i = 0; i < count; ++i) {
				String name = StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(stream));
				byte[] content = CommonUtils.readIntPrefixedBytes(stream);
				// keep a local copy of resources not stored yet
				if (!ResourceLoader.hasResource(name)) {
          ResourceLoader.store("1", name, content);
        }
				extras.addElement(name);
				// Each entry adds two extras: the name, then a loaded image if the content passes
				// the PNG check, otherwise the content converted to an Integer.
				if (ImageLoader.isPng(content, 4)) {
          extras.addElement(BrowserPage.loadImage(name, content));
        }
				else {
          extras.addElement(new Integer(CommonUtils.bytesToInt(content)));
        }
			}
			break;
		case 10:
			extras.addElement(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(stream)));
			extras.addElement(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(stream)));
			extras.addElement(StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(stream)));
			extras.addElement(CommonUtils.readIntPrefixedBytes(stream));
			break;
		}
		return this;
	}

	public final void writeTo(OutputStream stream) throws IOException {
		stream.write(type);
		switch (type) {
		case 1:
			CommonUtils.writeShortPrefixedBytes(stream, StringUtil.toBytes((String) items.firstElement()));
			String extra = (String) items.elementAt(1);
			// The option count is 5 with a non-empty extra string and 4 otherwise, matching the
			// tagged options written below.
			stream.write(4 + (StringUtil.isEmpty(extra) ? 0
					: 1));
			if (!StringUtil.isEmpty(extra)) {
				stream.write(1);
				CommonUtils.writeShortPrefixedBytes(stream, StringUtil.toBytes(extra));
			}
			stream.write(2);
			// Tag 2 carries the smaller of bufferSize and 4/5 of the view height; a 320-pixel view
			// with a larger buffer gives 256.
			CommonUtils.writeShortPrefixedBytes(stream, CommonUtils.shortToBytes((short) Math
					.min(MORANGE.instance.bufferSize, MessageListScreen.getViewHeight() * 4 / 5)));
			stream.write(3);
			CommonUtils.writeShortPrefixedBytes(stream, new byte[] { WebPage.imageQualityValues[WebPage.imageQualityIdx] });
			stream.write(4);
			// Tag 4 takes its byte from items[2]; tag 8 sends the full view height.
			CommonUtils.writeShortPrefixedBytes(stream, new byte[] { ((Byte) items.elementAt(2)).byteValue() });
			stream.write(8);
			CommonUtils.writeShortPrefixedBytes(stream, CommonUtils.shortToBytes((short) MessageListScreen
					.getViewHeight()));
			break;
		case 2:
			((BrowserPage) items.elementAt(0)).submitForm(stream);
			break;
		case 3:
			String text = (String) items.firstElement();
			CommonUtils.writeBytePrefixedBytes(stream, StringUtil.toBytes(text));
			break;
		case 5:
			// Type 5 writes the buffer size and image quality, then falls through to write the two
			// strings of type 10.
			CommonUtils.writeShort(stream, MORANGE.instance.bufferSize);
			stream.write(WebPage.imageQualityValues[WebPage.imageQualityIdx]);
		case 10:
			CommonUtils.writeShortPrefixedBytes(stream, StringUtil.toBytes((String) items.elementAt(0)));
			CommonUtils.writeShortPrefixedBytes(stream, StringUtil.toBytes((String) items.elementAt(1)));
			break;
		case 7:
			CommonUtils.writeInt(stream, ((Integer) items.firstElement()).intValue());
			break;
		case 9:
			CommonUtils.writeShort(stream, (short) Math.min(MORANGE.instance.bufferSize,
					MessageListScreen.getViewHeight() * 4 / 5));
			stream.write(WebPage.imageQualityValues[WebPage.imageQualityIdx]);
			CommonUtils.writeShortPrefixedBytes(stream, StringUtil.toBytes((String) items.elementAt(0)));
			stream.write(((Byte) items.elementAt(1)).byteValue());
			// Item 0 is the string and item 1 the byte; each item from index 2 on is sent as a
			// counted string.
			CommonUtils.writeShort(stream, items.size() - 2);
			for (int i = 2; i < items.size(); ++i) {
				CommonUtils.writeShortPrefixedBytes(stream, StringUtil.toBytes((String) items.elementAt(i)));
			}
			break;
		}
	}

}
