package unnamed;

public interface Listener {
   /**
    * Called to signal that the observed state changed.
    */
   void close();
}
