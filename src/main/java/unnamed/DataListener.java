/*
 * Callback that receives a block of bytes along with its content type.
 */
package unnamed;

public interface DataListener {
    void onData(byte[] data, String contentType);
}
