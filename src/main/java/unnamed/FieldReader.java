package unnamed;

import java.io.IOException;

/**
 * Takes one field (its tag and value) of an object read from a stream by CommonUtils.readEntries.
 */
public interface FieldReader {
    void readField(byte tag, byte[] value) throws IOException;
}
