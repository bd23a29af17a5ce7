/*
 * Wraps an input stream with a 5000-byte buffer so single-byte reads come from memory. read
 * refills only after every buffered byte has been returned, and close releases the source once, so
 * later closes do nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream {

  private byte[] buffer = new byte[5000];

  private InputStream source;

  private int count = 0;

  private int position = 0;

  public BufferedInput(InputStream source) {
    this.source = source;
  }

  public final int available() throws IOException {
    return source.available();
  }

  public final int read() throws IOException {
    // The buffer is empty or fully consumed, so both indices reset before the refill; a refill
    // that brings no bytes is reported as -1.
    if ((count == 0) || (position == count)) {
      position = 0;
      count = 0;
      int start = 0;
      int bytesRead;
      // refill with what one read of the source gives, so bytes that came are served at once
      if ((bytesRead = source.read(buffer, 0, buffer.length)) > 0) {
        count = bytesRead;
      }
      if (count == 0) {
        return -1;
      }
    }
    return CommonUtils.unsignedByte(buffer[position++]);
  }

  public final void close() throws IOException {
    if (source == null) {
      return;
    }
    source.close();
    source = null;
  }

}
