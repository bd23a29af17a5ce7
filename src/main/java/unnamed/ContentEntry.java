package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ContentEntry extends Message {
   public int length;
   public byte flags;
   public Object payload;

   /**
    * Type 9 is stored as flag 1 and every other type as 0. getType maps back, so other types read
    * back as 0.
    */
   public ContentEntry(int length, int type, Payload payload) {
      this.length = length;
      ContentEntry entry;
      byte flag;
      switch(type) {
      case 9:
         entry = this;
         flag = 1;
         break;
      default:
         entry = this;
         flag = 0;
      }

      entry.flags = flag;
      this.payload = payload;
   }

   public ContentEntry() {
   }

   /**
    * Only valid after readFrom. A constructed entry holds a Payload here, and the cast would
    * fail.
    */
   public final InputStream openStream() {
      return (InputStream)this.payload;
   }

   public final int getType() {
      switch(this.flags) {
      case 1:
         return 9;
      default:
         return 0;
      }
   }

   /**
    * Wire order: one flag byte, an int length, then the payload stream.
    */
   public final Message readFrom(InputStream in) throws IOException {
      this.flags = (byte)in.read();
      this.length = CommonUtils.readInt(in);
      this.payload = CommonUtils.openMaybeGzipStream(in);
      return this;
   }

   public final void writeTo(OutputStream out) throws IOException {
      out.write(this.flags);
      CommonUtils.writeInt(out, this.length);
      // A zero byte separates the length from the payload.
      out.write(0);
      ((Payload)this.payload).writeTo(out);
   }
}
