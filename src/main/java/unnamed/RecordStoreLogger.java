package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreLogger implements Runnable {
   public final void run() {
      synchronized(this) {
         String[] storeNames = RecordStore.listRecordStores();
         // Waiters are notified here, but they resume only after closeRecordStores returns and
         // the monitor is released.
         this.notifyAll();
         ResourceLoader.closeRecordStores(storeNames, true);
      }
   }
}
