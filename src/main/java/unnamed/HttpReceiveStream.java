/*
 * Tracks packets from a response of known length limit: hasPacket advances the index and allows
 * the first packet when limit > 0, then continues while limit exceeds bytesRead plus four per
 * packet; close zeroes limit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class HttpReceiveStream extends ReceiveStream {
   public int index = -1;
   public int limit;

   public HttpReceiveStream(InputStream stream, int limit) {
      super(stream);
      this.limit = limit;
   }

   public final boolean hasPacket() throws IOException {
      ++this.index;
      if(0 == this.index) {
         if(0 < this.limit) {
            return true;
         }
      } else if(this.limit - 4 * this.index - this.bytesRead > 0) {
         return true;
      }

      return false;
   }

   public final void close() throws IOException {
      this.limit = 0;
      super.close();
   }
}
