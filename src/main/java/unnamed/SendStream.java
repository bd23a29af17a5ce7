/*
 * Wraps a connection's output stream, counts every byte written, and for socket connections splits
 * array writes into chunks no larger than the socket send buffer.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.SocketConnection;

public final class SendStream extends OutputStream {
   /**
    * Stays 0 for connections that are not sockets, so array writes pass through in one call.
    */
   public int socketBufferSize;
   public int bytesWritten;
   public OutputStream out;

   public SendStream(OutputStream out, Connection connection) throws IOException {
      this.out = out;
      this.bytesWritten = 0;
      if(connection instanceof SocketConnection) {
         int sendBuffer = ((SocketConnection)connection).getSocketOption((byte)4);
         MORANGE.instance.logger.log(new StringBuffer().append("SNDBUF: ").append(sendBuffer).toString());
         // Falls back to 1400 bytes when the socket reports no positive send buffer size.
         this.socketBufferSize = sendBuffer > 0?sendBuffer:1400;
         MORANGE.instance.logger.log(new StringBuffer().append("TCPBuf: ").append(this.socketBufferSize).toString());
      }
   }

   public final void write(int value) throws IOException {
      this.out.write(value);
      ++this.bytesWritten;
   }

   public final void write(byte[] buffer) throws IOException {
      this.write(buffer, 0, buffer.length);
   }

   public final void write(byte[] buffer, int offset, int length) throws IOException {
      if(0 < this.socketBufferSize) {
         // Send in chunks no larger than the socket buffer, flushing each one
         int written = 0;
         while(written < length) {
            // With length 3000 and a 1400-byte buffer, the chunks are 1400, 1400 and 200, each
            // flushed before the next.
            int chunk = Math.min(length - written, this.socketBufferSize);
            this.out.write(buffer, offset + written, chunk);
            written += chunk;
            this.out.flush();
         }
      } else {
         this.out.write(buffer, offset, length);
      }

      this.bytesWritten += length;
   }

   public final void flush() throws IOException {
      this.out.flush();
   }

   /**
    * Only flushes; closeStream is what closes the wrapped stream.
    */
   public final void close() throws IOException {
      this.out.flush();
   }

   public final void closeStream() throws IOException {
      this.out.close();
   }
}
