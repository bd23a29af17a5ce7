package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Anything that writes itself as (part of) an outgoing packet. */
public interface Payload {
    public void writeTo(OutputStream out) throws IOException;
}
