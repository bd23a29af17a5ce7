/*
 * Pairs reading a typed Message from a stream with storing a Message under a key.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface PayloadCodec {
    public Message readValue(int type, InputStream inputStream) throws IOException;

    public void storeValue(String key, Message message);
}
