package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Length-prefixed message whose body stays a live stream on read and a Payload on write.
 */
public final class StreamPayload extends Message
{
    public int length;
    public Object stream;

    /**
     * The body payload is kept in stream; getStream must not be called on this object.
     */
    public StreamPayload(int length, Payload body)
    {
        this.length=length;
        stream=body;
    }

    public StreamPayload()
    {
    }

    public final InputStream getStream()
    {
        return (InputStream)stream;
    }

    /**
     * Leaves the body unread so the caller consumes length bytes straight from the input.
     */
    public final Message readFrom(InputStream inputstream)
        throws IOException
    {
        length=CommonUtils.readInt(inputstream);
        stream=inputstream;
        return this;
    }

    /**
     * Writes the four-byte length first, then lets the body payload write itself.
     */
    public final void writeTo(OutputStream outputstream)
        throws IOException
    {
        CommonUtils.writeInt(outputstream, length);
        ((Payload)stream).writeTo(outputstream);
    }
}
