/*
 * A typed message whose items Vector is filled only for type 1, with an Integer, a Byte and a byte
 * array. readFrom takes the type byte straight from the stream and reads the rest through
 * CommonUtils.openMaybeGzipStream. writeTo emits the type and a zero byte, then writes the fields
 * directly to the output. Any other type carries no items.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class MessagePayload extends Message
{
    public final Message readFrom(InputStream inputstream)
        throws IOException
    {
        type=(byte)inputstream.read();
        InputStream body=CommonUtils.openMaybeGzipStream(inputstream);
        // A new Vector on each read, so items from an earlier readFrom never remain.
        items = new Vector();
        switch(type)
        {
        case 1:
            items.addElement(new Integer(CommonUtils.readInt(body)));
            // This int only advances the stream, and its value is dropped.
            CommonUtils.readInt(body);
            items.addElement(new Byte((byte)body.read()));
            items.addElement(CommonUtils.readShortPrefixedBytes(body));
            break;
        }
        return this;
    }

    public final void writeTo(OutputStream outputstream)
        throws IOException
    {
        outputstream.write(type);
        outputstream.write(0);
        switch(type)
        {
        case 1:
            CommonUtils.writeInt(outputstream, 0);
            CommonUtils.writeInt(outputstream, ((Integer)items.elementAt(0)).intValue());
            outputstream.write(((Byte)items.elementAt(1)).byteValue());
            CommonUtils.writeShortPrefixedBytes(outputstream, (byte[])items.elementAt(2));
            break;
        }
    }

}
