package unnamed;

public interface FileReceiver {
   /**
    * Returns the bytes from offset to offset plus length.
    */
   byte[] readBytes(int offset, int length);

   void writeBytes(String name, byte[] data);
}
