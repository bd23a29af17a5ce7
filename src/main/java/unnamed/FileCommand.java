/*
 * Holds one files command. Outgoing commands carry a command string and string items that writeTo
 * serialises; incoming replies are parsed by the stream constructor into command, status and
 * extras. Parsing depends on the command name: both listing commands read FileItem records until
 * the possibly gzipped stream reports no more available bytes. The get variants and ln read a
 * status byte, and quota reads four ints. getErrorText turns status into text from the messages
 * table.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/** A files request or reply on channel FilesScreens.CHANNEL: the command, its arguments, and what the reply holds. */
public final class FileCommand extends Message {
    /**
     * Indexed by status, so 0 maps to "Done".
     */
    public static final String[] messages = {
         Localizer.translate("Done"),
         Localizer.translate("Invalid file."),
         Localizer.translate("Not found."),
         Localizer.translate("Denied."),
         Localizer.translate("Failed."),
         Localizer.translate("Quota exceeded.")
    };

    /**
     * status is set only by the get and ln replies; 0 means the payload follows.
     */
    public byte channelKind, status;
    public String command;
    /**
     * Written raw after the items whenever it is non-null.
     */
    private byte[] data;

    public FileCommand(byte channelKind, String command, Vector items) {
        this.channelKind = channelKind;
        this.command = command;
        this.items = items;
    }

    public FileCommand(int channel, InputStream is) throws IOException {
        // channel 6 gives channelKind 1, 16 gives 2, anything else 0. Only channelKind 2 changes parsing, in
        // the "ls -root" branch.
        channelKind = (channel == 6) ? (byte)1 :
               ((channel == 16) ? (byte)2 : (byte)0);
        readResponse(is);
    }

    public final String getErrorText() {
        return CommonUtils.getStringAt(messages, status);
    }

    /**
     * The command name is byte-length-prefixed; an unrecognised command leaves extras empty and
     * status 0.
     */
    private Message readResponse(InputStream is) throws IOException {
        command = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(is));
        extras = new Vector();
        if (StringUtil.isEqual(command, "ls -root")) {
            is = CommonUtils.openMaybeGzipStream(is);
            // The loop stops when available() reports 0.
            while (is.available() > 0) {
                String scope  = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(is));
                String folder = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(is));
                String login  = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(is));
                final FileItem item = new FileItem();
                final byte[] nameBytes = CommonUtils.readShortPrefixedBytes(is);
                String name;
                // A missing name gets the translated default name and sets flag 0 on the item.
                if (nameBytes == null) {
                    name = Localizer.translate("MoSpace");
                    item.setFlag((byte)0, true);
                }
                else {
                    name = StringUtil.fromBytes(nameBytes);
                }
                // Order matters: with channelKind 2 the folder becomes the username, an empty login then
                // takes it, and the next check turns the folder into ".".
                if (channelKind == 2)
                    folder = MORANGE.instance.username;
                if (StringUtil.isEmpty(login))
                    login = folder;
                if (StringUtil.isEqual(folder, MORANGE.instance.username))
                    folder = ".";
                // An empty scope falls back to the name.
                if (StringUtil.isEmpty(scope))
                    scope = name;
                item.setText((byte)0, scope);
                item.setText((byte)1, name);
                item.setByte((byte)0, (byte)1);
                item.setText((byte)3, folder);
                item.setText((byte)4, login);
                extras.addElement(item);
            }
        }
        else if (StringUtil.isEqual(command, "ls")) {
            is = CommonUtils.openMaybeGzipStream(is);
            while (is.available() > 0) {
                final FileItem item = new FileItem();
                item.readFields(is);
                extras.addElement(item);
            }
        }
        else if (StringUtil.isEqual(command, "getPartial") || StringUtil.isEqual(command, "getPartial -c") || StringUtil.isEqual(command, "get -c")) {
            status = (byte)is.read();
            // Only status 0 adds the payload to extras; any other status leaves extras empty.
            if (status == 0x00) {
                extras.addElement(CommonUtils.readPossiblyGzipped(is));
            }
        }
        else if (StringUtil.isEqual(command, "ln")) {
            status = (byte)is.read();
        }
        else if (StringUtil.isEqual(command, "quota")) {
            // Four ints are added in the order they arrive.
            extras.addElement( new Integer(CommonUtils.readInt(is)) );
            extras.addElement( new Integer(CommonUtils.readInt(is)) );
            extras.addElement( new Integer(CommonUtils.readInt(is)) );
            extras.addElement( new Integer(CommonUtils.readInt(is)) );
        }
        return this;
    }

    /**
     * Every item must be a String; e.g. command "ls" is written as a length byte 2 followed by its
     * two bytes.
     */
    public final void writeTo(OutputStream os) throws IOException {
        // command starts with a byte prefix for its length:
        CommonUtils.writeBytePrefixedBytes(os, StringUtil.toBytes(command));
        // items start with a short prefix for their length:
        if (items != null) {
            for (int i = 0; i < items.size(); i++)
                CommonUtils.writeShortPrefixedBytes(os, StringUtil.toBytes((String)items.elementAt(i)));
        }
        if (data != null)
            os.write(data);
    }
}
