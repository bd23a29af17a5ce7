package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One background thread steps the loading animation for every registered listener. It waits on
 * this object while no listener is present.
 */
public final class LoadingAnimation implements Runnable {
   private Vector listeners = new Vector();
   private static int frameIndex;
   private static Image currentFrame;
   private static LoadingAnimation instance;
   private boolean running = false;
   private long lastFrameTime = -1L;

   private LoadingAnimation() {
      instance = this;
      // Runs before the thread starts, so currentFrame is set before any paint.
      advanceFrame();
      (new Thread(this)).start();
   }

   public static synchronized LoadingAnimation getInstance() {
      if(instance == null) {
         new LoadingAnimation();
      }

      return instance;
   }

   private static void advanceFrame() {
      // Taken modulo the array length, so loadingFrames must not be empty.
      currentFrame = Resources.loadingFrames[frameIndex % Resources.loadingFrames.length];
   }

   /**
    * A listener that is already registered is ignored. Adding one sets running and wakes the
    * waiting thread.
    */
   public final void addListener(AnimationAnchor listener) {
      Vector lock;
      synchronized(lock = this.listeners) {
         if(this.listeners.contains(listener)) {
            return;
         }

         this.listeners.addElement(listener);
      }

      synchronized(this) {
         this.running = true;
         this.notifyAll();
      }
   }

   /**
    * Removing the last listener clears running. The thread then leaves its inner loop and waits
    * again.
    */
   public final void removeListener(AnimationAnchor listener) {
      synchronized(this.listeners) {
         this.listeners.removeElement(listener);
         if(this.listeners.isEmpty()) {
            this.running = false;
         }

      }
   }

   public final void run() {
      while(true) {
         synchronized(this) {
            if(!this.running || this.listeners.isEmpty()) {
               try {
                  this.wait();
               } catch (Exception e) {
                  ;
               }
            }
         }

         while(this.running) {
            advanceFrame();
            long now = System.currentTimeMillis();
            // at most one frame step per 100 ms
            if(this.lastFrameTime >= 0L && now - this.lastFrameTime < 100L) {
               try {
                  // Sleeps a full 100 ms, so frame steps land roughly 100 to 200 ms apart.
                  Thread.sleep(100L);
               } catch (Exception e) {
                  ;
               }
            } else {
               this.lastFrameTime = now;
               frameIndex = (frameIndex + 1) % Resources.loadingFrames.length;
               Screen.navigator.repaint();
            }
         }

         // paintFrames draws nothing once running is false, so this repaint clears the last frame
         // from the screen.
         Screen.navigator.repaint();
      }
   }

   public static int getFrameWidth() {
      return Resources.loadingFrames[frameIndex % Resources.loadingFrames.length].getWidth();
   }

   public static int getFrameHeight() {
      return Resources.loadingFrames[frameIndex % Resources.loadingFrames.length].getHeight();
   }

   private static void drawFrame(Graphics graphics, int x, int y) {
      graphics.drawImage(currentFrame, x, y, 0);
   }

   public final void paintFrames(Graphics graphics) {
      if(!this.running) {
         return;
      }

      int index = -1;

      // The lock is held only while each element is fetched. The list can change between fetches,
      // and a removal can shift one listener out of the current pass.
      while(true) {
         AnimationAnchor listener;
         Vector lock;
         synchronized(lock = this.listeners) {
            if(++index >= this.listeners.size()) {
               return;
            }

            listener = (AnimationAnchor)this.listeners.elementAt(index);
         }

         // Each listener gives the x and y pixel position of its frame.
         int x = listener.getAnimationX();
         int y = listener.getAnimationY();
         int width = currentFrame.getWidth();
         int height = currentFrame.getHeight();
         // Draws only when the frame rectangle overlaps the screen at least partly.
         if(x + width > 0 && x < Screen.screenWidth && y + height > 0 && y < Screen.screenHeight) {
            drawFrame(graphics, x, y);
         }
      }
   }
}
