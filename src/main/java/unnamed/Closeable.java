package unnamed;

public interface Closeable {
   /**
    * Closes it; MORANGE closes every one it holds on logout and on exit.
    */
   void close();
}
