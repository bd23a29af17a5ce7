package unnamed;

import Main.MORANGE;

public final class SnapshotSupport {
   public static String snapshotEncoding = null;
   private static CameraPlayer snapshotPlayer;
   private static int snapshotProbeState = -1;

   static {
      String encodings;
      if(StringUtil.indexOf(encodings = System.getProperty("video.snapshot.encodings"), "encoding=jpeg", 0) >= 0) {
         snapshotEncoding = "encoding=jpeg";
      } else if(StringUtil.indexOf(encodings, "encoding=png", 0) >= 0) {
         snapshotEncoding = "encoding=png";
      }

   }

   public static String getSnapshotFormat() {
      // A null encoding also maps to "jpg".
      return snapshotEncoding == null || snapshotEncoding.equals("encoding=jpeg")?"jpg":"png";
   }

   public static boolean isSnapshotSupported() {
      if(!MORANGE.instance.supportCamera) {
         return false;
      }

      // probed once: needs advertised encodings and a loadable camera player
      if(snapshotProbeState == -1) {
         snapshotProbeState = StringUtil.isEmpty(System.getProperty("video.snapshot.encodings")) || getSnapshotPlayer() == null?0:1;
      }

      return snapshotProbeState == 1;
   }

   /**
    * A loaded player is cached. A failed load leaves the field null, so every later call tries
    * again. The method is synchronized so only one thread creates the player.
    */
   public static synchronized CameraPlayer getSnapshotPlayer() {
      if(!MORANGE.instance.supportCamera) {
         return null;
      } else {
         if(snapshotPlayer == null) {
            try {
               // On a device without the media API these lookups throw, and the catch turns that
               // into null.
               Class.forName("javax.microedition.media.Manager");
               Class.forName("javax.microedition.media.control.VideoControl");
               snapshotPlayer = (CameraPlayer)Class.forName("unnamed.CameraPlayer").newInstance();
            } catch (Throwable e) {
               snapshotPlayer = null;
            }
         }

         return snapshotPlayer;
      }
   }
}
