package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The contacts upload on channel 17: a flag byte, the time in seconds, a zero byte and the SyncMessage. */
public final class ContactUpload extends Message {
   public int seconds;
   public byte flags;
   public Object payload;

   /**
    * Type 9 is stored as flag 1 and every other type as 0. getType maps back, so other types read
    * back as 0.
    */
   public ContactUpload(int seconds, int type, Payload payload) {
      this.seconds = seconds;
      switch(type) {
      case 9:
         this.flags = 1;
         break;
      default:
         this.flags = 0;
      }

      this.payload = payload;
   }

   public ContactUpload() {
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
    * Wire order: one flag byte, the int seconds, then the payload stream.
    */
   public final Message readFrom(InputStream in) throws IOException {
      this.flags = (byte)in.read();
      this.seconds = CommonUtils.readInt(in);
      this.payload = CommonUtils.openMaybeGzipStream(in);
      return this;
   }

   public final void writeTo(OutputStream out) throws IOException {
      out.write(this.flags);
      CommonUtils.writeInt(out, this.seconds);
      // A zero byte separates the seconds from the payload.
      out.write(0);
      ((Payload)this.payload).writeTo(out);
   }
}
