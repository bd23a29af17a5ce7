/*
 * Loads browser pages for one controller and keeps its back and forward history. loadUrl, reload
 * and the restore methods all go through loadInternal, which first tries tryCacheLoad and
 * otherwise starts a network fetch in loadAndCache; requests go to DownloadWorker when
 * remoteRender is set and to WebPage.sendRequest otherwise. setLoading marks a page as in flight
 * and clearLoading releases it. Results arrive in onDataReceived, onDataLoaded, onImageLoaded and
 * onAudioLoaded, which parse and cache the document, move history, swap currentPage and queue the
 * page to handle for image fetching. Static tables, shared by every instance, record cache keys
 * per base url, expiry times and redirects, and a shared timer advances progress for each loader
 * in activeLoaders.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Serves as the anchor for the loading animation through getAnimationX and getAnimationY, and as
 * the WorkQueue handler whose handle method receives pages queued by dispatchLoaded.
 */
public final class PageLoader implements AnimationAnchor, ActionHandler {
   /**
    * Maps a page's base url to the url its document was cached under. onDataReceived writes it
    * only for active loaders, and tryCacheLoad reads it to borrow a document when the requested
    * url has no cache entry of its own.
    */
   private static Hashtable urlToKey = new Hashtable();
   /**
    * Holds expiry times in seconds since the epoch, keyed by url. tryCacheLoad treats a cached
    * copy as stale once the current time in seconds passes the stored value.
    */
   public static Hashtable expiries = new Hashtable();
   /**
    * Maps a request id to the url that was requested. Entries are added in loadAndCache and
    * removed in onDataReceived, so the requested url can be compared with the url the page finally
    * reports.
    */
   private static Hashtable pendingUrls = new Hashtable();
   /**
    * Maps a page's final url to the url originally requested for it. The document is cached under
    * the requested url, so tryCacheLoad swaps the url through this table before its cache lookup.
    */
   private static Hashtable redirects = new Hashtable();
   /**
    * Token passed to WorkQueue.dispatch; handle compares against it to pick out deliveries made by
    * dispatchLoaded.
    */
   private static final WorkQueue loadToken = new WorkQueue();
   /**
    * Both history stacks hold HistoryEntry objects built by pushPending. Navigating with direction
    * 1 pushes the page being left onto backStack, and direction 2 pushes it onto forwardStack.
    */
   public Stack backStack = new Stack();
   public Stack forwardStack = new Stack();
   public Screen returnScreen;
   /**
    * The three request ids record which kind of transition a pending request was started for.
    * onDataReceived compares the arriving id against them: a forward match shows the page with
    * transition 1, a back match with 2, and a current match with 0. cancelLoads clears all three.
    */
   public String forwardRequestId;
   public String backRequestId;
   public String currentRequestId;
   public BrowserPage currentPage;
   /**
    * Scroll and focus to restore when the current page is loaded again; a focus of -1 means no
    * saved focus. tryCacheLoad resets both after each load.
    */
   public int savedScrollY;
   public int savedFocusIndex;
   /**
    * loadingPage holds a document load and queuedPage holds a background image fetch. setLoading
    * fills the queued slot only when fetchInBackground calls it, so an image fetch never blocks
    * the slot that reload checks.
    */
   public BrowserPage loadingPage;
   public BrowserPage queuedPage;
   /**
    * Runs from 0, set in setLoading, up to 90. The shared timer raises it one step per second, and
    * clearLoading sets it to 90.
    */
   public int progress;
   /**
    * Starts from WebPage.kioskMode. Many branches differ on this flag: an active loader switches
    * currentPage and history as soon as a load starts, while a passive one waits for
    * onDataReceived and shows an overlay in place of the animation.
    */
   public boolean active;
   /**
    * When set, documents and forms are fetched through DownloadWorker with extra headers.
    * loadImage, loadAudio and fetchInBackground do nothing in this mode.
    */
   public boolean remoteRender;
   public PageLoadListener listener;
   public BrowserPage placeholderPage;
   /**
    * Loaders that have a page in flight; guarded by synchronizing on the vector itself, both here
    * and in the timer task.
    */
   public static Vector activeLoaders = new Vector();
   /**
    * stopLock serialises cancelLoads, loadLock serialises cache loads, releaseLock serialises
    * clearLoading, and listenerLock guards each read and write of listener.
    */
   private Object stopLock = new Object();
   private Object loadLock = new Object();
   private Object releaseLock = new Object();
   private final Object listenerLock = new Object();

   static {
      // Advances the progress of every loading controller once a second, capped at 90.
      TimerTask progressTask = new TimerTask() {
         public final void run() {
            synchronized(PageLoader.activeLoaders) {
               for(int i = 0; i < PageLoader.activeLoaders.size(); ++i) {
                  PageLoader loader = (PageLoader)PageLoader.activeLoaders.elementAt(i);
                  // Capping at 90 keeps the bar short of full while the request runs. Starting
                  // from 0 in setLoading, the cap is reached after 90 ticks, about 90 seconds.
                  loader.progress = Math.min(90, loader.progress + 1);
               }

            }
         }
      };
      // Runs on the application's shared timer at once and then every 1000 ms for the whole life
      // of the class.
      MORANGE.instance.timer.schedule(progressTask, 0L, 1000L);
   }

   /**
    * Records the screen to go back to when stopped. If that screen is a BrowserPage whose loader
    * is active, the WebPage instance is used instead.
    */
   public PageLoader() {
      this.returnScreen = Screen.navigator.activeScreen;
      if (this.returnScreen instanceof BrowserPage && ((BrowserPage)this.returnScreen).loader.active) {
         this.returnScreen = WebPage.getInstance();
      }

      this.currentPage = new BrowserPage(this);
      this.savedScrollY = 0;
      this.savedFocusIndex = -1;
      this.active = WebPage.kioskMode;
      this.remoteRender = false;
   }

   /**
    * Does nothing while a document load is in flight. Direction 0 makes loadInternal reuse
    * currentPage, so the saved scroll and focus are restored.
    */
   public final void reload() {
      if (!this.hasLoadingPage()) {
         loadInternal(null, this.currentPage.getPageUrl(), 0, this.savedScrollY, null, this.savedFocusIndex);
      }

   }

   public final boolean isLoading() {
      // True while either the document slot or the image-fetch slot is occupied.
      return this.loadingPage == null && this.queuedPage == null ? false : true;
   }

   private boolean hasLoadingPage() {
      return this.loadingPage != null;
   }

   public final BrowserPage getPlaceholderPage() {
      // While placeholderPage is null, each call builds a fresh BrowserPage bound to this loader.
      return this.placeholderPage == null ? new BrowserPage(this) : this.placeholderPage;
   }

   public final void refreshPage() {
      // Shows the current page with transition 1 before reloading it, so the reload happens with
      // that page on screen.
      Screen.navigator.showScreen(this.currentPage, 1);
      this.reload();
   }

   /**
    * Keeps WebPage's openTabs in step with the flag: an active loader is added once, and an
    * inactive one is removed. The vector is locked while it is changed.
    */
   public final void setActive(boolean active) {
      this.active = active;
      Vector tabs = WebPage.getInstance().openTabs;
      synchronized(tabs) {
         if (active && !tabs.contains(this)) {
            tabs.addElement(this);
         }

         if (!active) {
            tabs.removeElement(this);
         }

      }
   }

   public final void setListener(PageLoadListener listener) {
      synchronized(this.listenerLock) {
         this.listener = listener;
      }
   }

   /**
    * Returns null and pushes nothing when the page is null or has no url. The stored valueKey is
    * later passed as the referer when the entry is restored.
    */
   private static HistoryEntry pushPending(Stack stack, BrowserPage page, int scrollY, int focusIndex) {
      if (page != null && !StringUtil.isEmpty(page.getPageUrl())) {
         HistoryEntry entry = new HistoryEntry(page.getPageUrl(), scrollY, page.valueKey, focusIndex);
         stack.push(entry);
         return entry;
      } else {
         return null;
      }
   }

   /**
    * Stack.pop throws EmptyStackException on an empty stack; both callers check isEmpty first.
    */
   private static Object popPending(Stack stack) {
      return stack.pop();
   }

   /**
    * Saves position only when the page still has items, then clears them. A second call therefore
    * keeps the first saved values, because by then the items are empty.
    */
   public final void saveScroll() {
      BrowserPage page;
      if ((page = this.currentPage) != null && !page.items.isEmpty()) {
         this.savedScrollY = page.scrollY;
         this.savedFocusIndex = page.focusIndex;
         page.clearItems();
      }

   }

   /**
    * For each occupied slot that has a request id, stops the transfer. Remote loads are cancelled
    * in DownloadWorker; otherwise the session's attachment is taken and a request of type 3
    * carrying the id is sent. clearLoading then frees the slot, and all three request ids are
    * cleared.
    */
   public final void cancelLoads() {
      synchronized(this.stopLock) {
         BrowserPage[] pages = new BrowserPage[]{this.loadingPage, this.queuedPage};

         for(int i = 0; i < pages.length; ++i) {
            BrowserPage page;
            String requestId;
            if ((page = pages[i]) != null && !StringUtil.isEmpty(requestId = page.loadRequestId)) {
               page.loadingImages = false;
               if (this.remoteRender) {
                  DownloadWorker.cancel(requestId);
               } else {
                  MORANGE.instance.session.takeAttachment(requestId);
                  Vector request;
                  (request = new Vector()).addElement(requestId);
                  this.currentRequestId = this.backRequestId = this.forwardRequestId = null;
                  WebPage.getInstance();
                  WebPage.sendRequest(null, (byte)3, request, null, 0, null);
               }

               clearLoading(page);
               this.forwardRequestId = null;
               this.currentRequestId = null;
               this.backRequestId = null;
            }
         }

      }
   }

   public final void loadUrl(String baseUrl, String url, int direction, String referer) {
      // Passing -1 for scroll and focus means no position is restored on the new page.
      loadInternal(baseUrl, url, direction, -1, referer, -1);
   }

   /**
    * Avoids showing the screen again, with a transition, when it is already the active screen.
    */
   private static void showOnDisplay(BrowserPage page, int direction) {
      if (Screen.navigator.activeScreen != page) {
         Screen.navigator.showScreen(page, direction);
      }

   }

   /**
    * Direction 2 saves the page being left on the forward stack, 1 saves it on the back stack, and
    * 0 records nothing. For example, restoreMain loads with 2, so the page it leaves becomes the
    * next forward entry.
    */
   private void pushCurrentPage(int direction) {
      if (direction == 2) {
         pushPending(this.forwardStack, this.currentPage, this.currentPage.scrollY, this.currentPage.focusIndex);
      } else {
         if (direction == 1) {
            pushPending(this.backStack, this.currentPage, this.currentPage.scrollY, this.currentPage.focusIndex);
         }

      }
   }

   public final boolean loadFromCacheSync(BrowserPage page, String baseUrl, String url, int direction, int scrollY, int focusIndex, String referer) {
      synchronized(this.loadLock) {
         return this.tryCacheLoad(page, baseUrl, url, direction, scrollY, focusIndex, referer);
      }
   }

   /**
    * Returns false only when the url has no cache entry and no document is known for the base url;
    * the caller then starts a network load. True means the page was drawn from cache, or this
    * method started the fetch itself.
    */
   private boolean tryCacheLoad(BrowserPage page, String baseUrl, String url, int direction, int scrollY, int focusIndex, String referer) {
      String redirected;
      if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(redirected = (String)redirects.get(url))) {
         url = redirected;
      }
      MORANGE.instance.logger.log("TryToGetFromCache: " + url);
      page.setPageUrl(url);
      // Navigation onto the same page, or within the same base url, uses direction 0: no
      // transition and no history entry.
      if (page == this.currentPage || StringUtil.isEqual(this.currentPage.getBaseUrl(), baseUrl)) {
         direction = 0;
      }

      if (!ResourceLoader.isCached(url)) {
         MORANGE.instance.logger.log("nocache: " + url);
         // No cache entry and no borrowed document to fall back on, so the caller must fetch.
         if (StringUtil.isEmpty(baseUrl) || !urlToKey.containsKey(baseUrl)) {
            return false;
         }

         // Uncached url under the base url already shown: the current page is given layout 2 and
         // the url is fetched over the network right away.
         if (StringUtil.isEqual(this.currentPage.getBaseUrl(), baseUrl)) {
            this.currentPage.setItemsLayout((byte)2);
            page.baseUrl = baseUrl;
            this.loadWithReferer(url, page, referer);
            return true;
         }
      }

      if (direction != 0) {
         showOnDisplay(page, direction);
      }

      boolean hideLoader = true;
      boolean fromBaseUrl = false;
      boolean expired = false;
      boolean touchCache = true;
      byte[] data;
      // Cache miss with no base url means there is nothing to borrow, so a plain network load
      // starts.
      if ((data = ResourceLoader.loadCached(url)) == null) {
         if (StringUtil.isEmpty(baseUrl)) {
            this.loadWithReferer(url, page, referer);
            return true;
         }

         // Fall back to the document cached for the base url.
         data = ResourceLoader.loadCached((String)urlToKey.get(baseUrl));
         fromBaseUrl = true;
      } else {
         Integer expiry;
         // Stale when the stored expiry, in seconds, is below the current time in seconds; for
         // example, expiry 1000 at time 1001 is stale. touchCache is then false, so the refetch
         // does not touch the cache entry.
         if ((expiry = (Integer)expiries.get(url)) != null && expiry.intValue() < System.currentTimeMillis() / 1000L) {
            expired = true;
            touchCache = false;
         }
      }

      this.pushCurrentPage(direction);
      // A passive loader switches currentPage before rendering; an active one switches only after
      // the document is loaded, further down.
      if (!this.active && this.currentPage != page) {
         this.saveScroll();
         this.currentPage = page;
      }

      page.setSuspended(false);
      if (data != null) {
         // Layout 0 is used for the url's own cached document. A borrowed base-url document gets 2
         // when the current page shares that base url, and 1 otherwise.
         byte layout = 0;
         if (fromBaseUrl) {
            if (StringUtil.isEqual(this.currentPage.getBaseUrl(), baseUrl)) {
               layout = 2;
            } else {
               layout = 1;
            }
         }

         try {
            page.loadDocument(data, true, layout);
         } catch (Exception e) {
            // A cached document that fails to parse is handled like an expired one and fetched
            // again.
            expired = true;
         }
      }

      if (fromBaseUrl || expired) {
         // A borrowed document is not dispatched for image loading; the fetched document is
         // dispatched when it arrives in onDataReceived.
         if (!fromBaseUrl) {
            this.dispatchLoaded(page);
         }

         // Cached copy is stale, unreadable or borrowed, so fetch a fresh one.
         this.loadAndCache(url, this.getPlaceholderPage(), referer, touchCache);
         if (!fromBaseUrl) {
            // loadAndCache just added the animation through setLoading. For a stale copy it is
            // removed again, so the old page shows without it while the fresh one loads.
            LoadingAnimation.getInstance().removeListener(this);
         }

         hideLoader = false;
      } else {
         this.dispatchLoaded(page);
      }

      // Restore hints are stored on the page rather than applied here; -1 passes through
      // unchanged.
      page.pendingScrollIndex = scrollY;
      page.pendingSelectIndex = focusIndex;
      page.setSuspended(true);
      if (this.active) {
         // For an active loader with no focus requested, focus carries over from the current page
         // when both share the base url.
         if (focusIndex < 0 && StringUtil.isEqual(this.currentPage.getBaseUrl(), baseUrl)) {
            page.pendingSelectIndex = this.currentPage.focusIndex;
         }

         page.requestRepaint();
         if (this.currentPage != page) {
            this.saveScroll();
            if (direction == 0) {
               showOnDisplay(page, direction);
            }

            this.currentPage = page;
         }

         if (hideLoader) {
            LoadingAnimation.getInstance().removeListener(this);
         }
      }

      // The saved position has now been used, so it is reset to no position.
      BrowserPage.refreshTabsMenu();
      this.savedScrollY = 0;
      this.savedFocusIndex = -1;
      if (this.active) {
         // Drops the url and every later entry from the back stack, so a page just opened is never
         // also waiting behind itself in history.
         this.removeFromStack(url);
      }

      return true;
   }

   /**
    * Synchronized on this loader. Empty urls are ignored, the platformRequest and mailto schemes
    * are handed off without touching history, and any other url first tries the cache and falls
    * back to a network fetch.
    */
   private synchronized void loadInternal(String baseUrl, String url, int direction, int scrollY, String referer, int focusIndex) {
      if (StringUtil.isEmpty(url)) {
         return;
      }
      String target;
      if (StringUtil.startsWith(url, "platformRequest://")) {
         target = url.substring("platformRequest://".length());
         Screen.navigator.activeScreen.openUrl(target);
         return;
      }

      if (StringUtil.startsWith(url, "mailto:")) {
         EmailInterface email;
         // Nothing happens when the address after mailto: is empty or no EmailInterface is
         // registered.
         if (!StringUtil.isEmpty(target = url.substring("mailto:".length())) && (email = (EmailInterface)ServiceRegistry.get("EmailInterface")) != null) {
            email.compose(target, null, null, null, null, null);
         }

         return;
      }

      // Cancels earlier loads first, so only one document load is in flight at a time.
      this.cancelLoads();
      BrowserPage page = direction == 0 ? this.currentPage : this.getPlaceholderPage();
      // When the current page is reused (direction 0, as in reload), its saved scroll and focus
      // are passed on; otherwise the caller's values are. The network fallback runs only on a
      // cache miss with the load slot free.
      if (!this.loadFromCacheSync(page, baseUrl, url, direction, page == this.currentPage ? this.savedScrollY : scrollY, page == this.currentPage ? this.savedFocusIndex : focusIndex, referer) && this.loadingPage == null) {
         // An active loader moves history and currentPage now. A passive loader records the
         // request id by direction, and onDataReceived performs the transition when the response
         // matches it.
         if (this.active) {
            this.pushCurrentPage(direction);
            if (this.currentPage != page) {
               this.saveScroll();
               this.currentPage = page;
            }

            if (direction != 0) {
               showOnDisplay(page, direction);
            }
         }

         String requestId = this.loadWithReferer(url, page, referer);
         if (!this.active) {
            if (direction == 1) {
               this.forwardRequestId = requestId;
            } else if (direction == 2) {
               this.backRequestId = requestId;
            } else {
               this.currentRequestId = requestId;
            }
         }
      }

      BrowserPage.refreshTabsMenu();
   }

   public final boolean canGoForward() {
      return !this.forwardStack.isEmpty();
   }

   private boolean isPassive() {
      return !this.active;
   }

   /**
    * queued true stores the page in the image-fetch slot, and false stores it in the document
    * slot. Progress restarts at 0 and the loader joins activeLoaders once. An active loader shows
    * the animation unless the home screen is showing, while a passive one sets the navigator's
    * overlay flag.
    */
   private void setLoading(BrowserPage page, String requestId, boolean queued) {
      if (page != null) {
         page.loadRequestId = requestId;
      }

      if (queued) {
         this.queuedPage = page;
      } else {
         this.loadingPage = page;
      }

      Screen.navigator.activeScreen.refresh();
      this.progress = 0;
      synchronized(activeLoaders) {
         if (!activeLoaders.contains(this)) {
            activeLoaders.addElement(this);
         }
      }

      if (this.active) {
         if (Screen.navigator.activeScreen != Screen.navigator.getHomeScreen()) {
            LoadingAnimation.getInstance().addListener(this);
         }
      } else {
         Screen.navigator.showOverlay = true;
      }

   }

   /**
    * Releases only if the page occupies one of the slots; for any other page only its request id
    * is cleared. On release, progress jumps to 90 and the animation or overlay started by
    * setLoading is removed.
    */
   private void clearLoading(BrowserPage page) {
      synchronized(this.releaseLock) {
         if (page != null) {
            page.loadRequestId = null;
         }

         boolean released = false;
         if (page == this.loadingPage) {
            this.loadingPage = null;
            released = true;
         } else if (page == this.queuedPage) {
            this.queuedPage = null;
            released = true;
         }

         if (released) {
            this.progress = 90;
            synchronized(activeLoaders) {
               activeLoaders.removeElement(this);
            }

            if (this.active) {
               LoadingAnimation.getInstance().removeListener(this);
            } else {
               Screen.navigator.showOverlay = false;
            }
            // the screen's commands follow (Stop gives way to Refresh)
            Screen.navigator.activeScreen.refresh();
         }
      }
   }

   public final int getAnimationX() {
      // Centres the frame when a BrowserPage is showing and the loader either renders remotely or
      // is connected. For example, width 240 and frame 40 give 100; otherwise it returns the full
      // width, placing the frame at the right edge.
      return Screen.navigator.activeScreen instanceof BrowserPage && (this.remoteRender || MORANGE.instance.isConnected()) ? (Screen.screenWidth - LoadingAnimation.getFrameWidth()) / 2 : Screen.screenWidth;
   }

   public final int getAnimationY() {
      return Screen.navigator.activeScreen instanceof BrowserPage && (this.remoteRender || MORANGE.instance.isConnected()) ? (Screen.screenHeight - LoadingAnimation.getFrameHeight()) / 2 : Screen.screenHeight;
   }

   /**
    * Submits a form in a new load using the placeholder page. Remotely, a POST sends the query as
    * the body, while a GET appends it, so a query a=1&b=2 becomes action?a=1&b=2. Otherwise the
    * form object itself is sent as a request of type 2.
    */
   public final String loadPageResource(BrowserPage form) {
      String target = form.target;
      String requestId = CommonUtils.nextUniqueId();
      BrowserPage page = this.getPlaceholderPage();
      this.setLoading(page, requestId, false);
      if (this.remoteRender) {
         String actionUrl = form.resolveUrl(form.submitUrl);
         byte[] postBody = null;
         StringBuffer query = new StringBuffer();
         form.appendQuery(query);
         if ("POST".equals(form.submitMethod)) {
            postBody = StringUtil.toBytes(query.toString());
         } else {
            actionUrl = actionUrl + "?" + query.toString();
         }

         Hashtable headers;
         (headers = new Hashtable()).put("Referer", form.getPageUrl());
         // Asks for images no wider than four fifths of the view height; a height of 300 gives
         // 240.
         headers.put("MoMaxImageWidth", String.valueOf(4 * MessageListScreen.getViewHeight() / 5));
         headers.put("MoImageQuality", String.valueOf(WebPage.imageQualityValues[WebPage.imageQualityIdx]));
         // The form's submit fields are cleared once read.
         form.target = null;
         form.submitMethod = null;
         form.submitUrl = null;
         form.submitItem = null;
         DownloadWorker.enqueue(new DownloadRequest(this, requestId, page, actionUrl, postBody == null ? "GET" : "POST", headers, postBody, null));
      } else {
         Vector request;
         (request = new Vector()).addElement(form);
         WebPage.getInstance().registerPage(requestId, this);
         WebPage.sendRequest(form.getPageUrl(), (byte)2, request, requestId, 0, page);
      }

      // Counts as a current-page load only for an active loader whose base url matches the form
      // target; otherwise it is tracked as a forward navigation.
      if (this.active && StringUtil.isEqual(this.currentPage.getBaseUrl(), target)) {
         this.currentRequestId = requestId;
      } else {
         this.forwardRequestId = requestId;
      }

      return requestId;
   }

   public final String loadWithReferer(String url, BrowserPage page, String referer) {
      return this.loadAndCache(url, page, referer, true);
   }

   /**
    * Starts a network fetch of url into page and returns its request id. touchCache is false only
    * for the refetch of a stale cached copy. The local request carries the url, the referer and a
    * byte that is 1 when touchCache is set and 0 otherwise.
    */
   public final String loadAndCache(String url, BrowserPage page, String referer, boolean touchCache) {
      page.setPageUrl(url);
      String requestId = CommonUtils.nextUniqueId();
      if (touchCache) {
         ResourceLoader.touch(url);
      }

      this.setLoading(page, requestId, false);
      if (this.remoteRender) {
         Hashtable headers = new Hashtable();
         if (!StringUtil.isEmpty(referer)) {
            headers.put("Referer", referer);
         }
         headers.put("MoMaxImageWidth", String.valueOf(4 * MessageListScreen.getViewHeight() / 5));
         headers.put("MoImageQuality", String.valueOf(WebPage.imageQualityValues[WebPage.imageQualityIdx]));
         DownloadWorker.enqueue(new DownloadRequest(this, requestId, page, url, "GET", headers, null, null));
      } else {
         Vector request;
         (request = new Vector()).addElement(url);
         request.addElement(referer);
         request.addElement(new Byte((byte)(touchCache ? 1 : 0)));
         WebPage.getInstance().registerPage(requestId, this);
         WebPage.sendRequest(url, (byte)1, request, requestId, 0, page);
      }

      this.currentRequestId = requestId;
      // Remembers the requested url so onDataReceived can detect a redirect and cache under the
      // requested url.
      pendingUrls.put(requestId, url);
      return requestId;
   }

   /**
    * Skipped in remote mode or for an empty url. The animation is anchored on the dialog, and the
    * result arrives in onImageLoaded.
    */
   private void loadImage(String pageUrl, String imageUrl, ImageDialog dialog) {
      if (!this.remoteRender && !StringUtil.isEmpty(imageUrl)) {
         String requestId = CommonUtils.nextUniqueId();
         if (this.active) {
            LoadingAnimation.getInstance().addListener((AnimationAnchor)dialog);
         }

         Vector request;
         (request = new Vector()).addElement(pageUrl);
         request.addElement(imageUrl);
         MORANGE.instance.logger.log("FOI: " + imageUrl);
         WebPage.getInstance().registerPage(requestId, this);
         WebPage.sendRequest(pageUrl, (byte)5, request, requestId, 0, dialog);
      }
   }

   /**
    * Skipped in remote mode or for an empty url. The result arrives in onAudioLoaded for the given
    * screen.
    */
   private void loadAudio(String pageUrl, String audioUrl, Screen screen) {
      if (!this.remoteRender && !StringUtil.isEmpty(audioUrl)) {
         String requestId = CommonUtils.nextUniqueId();
         if (this.active) {
            LoadingAnimation.getInstance().addListener(this);
         }

         Vector request;
         (request = new Vector()).addElement(pageUrl);
         request.addElement(audioUrl);
         MORANGE.instance.logger.log("FB: " + audioUrl);
         WebPage.getInstance().registerPage(requestId, this);
         WebPage.sendRequest(pageUrl, (byte)10, request, requestId, 0, screen);
      }
   }

   /**
    * The request holds the page url, a mode byte (10 when active, 11 when passive), then whatever
    * image urls the page adds. It uses the image-fetch slot so the document slot stays free, and
    * it removes the animation, so the fetch runs silently.
    */
   public final void fetchInBackground(BrowserPage page) {
      if (!this.remoteRender) {
         String requestId = CommonUtils.nextUniqueId();
         Vector request;
         (request = new Vector()).addElement(page.getPageUrl());
         request.addElement(new Byte((byte)(this.active ? 10 : 11)));
         page.collectImageUrls(request);
         // Nothing was added beyond the page url and mode, so there are no images to fetch.
         if (request.size() != 2) {
            page.loadingImages = true;
            this.setLoading(page, requestId, true);
            LoadingAnimation.getInstance().removeListener(this);
            MORANGE.instance.logger.log("FIWSF: " + page.getPageUrl());
            WebPage.getInstance().registerPage(requestId, this);
            WebPage.sendRequest(page.getPageUrl(), (byte)9, request, requestId, 0, page);
         }
      }
   }

   private void clearForwardStack() {
      this.forwardStack.removeAllElements();
   }

   /**
    * Hands the page to handle through the shared token, which decides whether missing images need
    * fetching.
    */
   private void dispatchLoaded(BrowserPage page) {
      loadToken.dispatch(this, page);
   }

   /**
    * Finds the first back entry equal to a probe built from the url, then removes it and
    * everything above it. For example, with [A, B, C] and url B, the stack becomes [A].
    */
   private void removeFromStack(String url) {
      if (this.active) {
         HistoryEntry probe = new HistoryEntry(url, 0, "", -1);
         int index;
         if ((index = this.backStack.indexOf(probe)) >= 0) {
            while(index < this.backStack.size()) {
               this.backStack.removeElementAt(index);
            }
         }

      }
   }

   /**
    * Called under listenerLock so a concurrent setListener cannot swap the listener mid-call.
    */
   public final void notifyListener(BrowserPage page) {
      synchronized(this.listenerLock) {
         if (this.listener != null) {
            this.listener.onPageLoaded(page);
         }

      }
   }

   public final void notifyIdle() {
      synchronized(this.listenerLock) {
         if (this.listener != null) {
            this.listener.onImagesApplied();
         }

      }
   }

   /**
    * Handles a document response. Responses for any page other than loadingPage are ignored, so a
    * load cancelled or replaced earlier has no effect. An empty body only records an expiry,
    * releases the slot and dispatches the page.
    */
   public final synchronized void onDataReceived(String requestId, byte[] body, BrowserPage page) throws IOException {
	      if (page != null && page == this.loadingPage) {
	         if (body != null && body.length != 0) {
	            String originalUrl = null;
	            if (!StringUtil.isEmpty(requestId)) {
	               originalUrl = (String)pendingUrls.remove(requestId);
	            }

	            boolean restoreFocus = false;
	            // A response for the current request that arrives into a page other than the
	            // current one inherits the current page's focus; in every other case the current
	            // position is saved first.
	            if (page != this.currentPage && StringUtil.isEqual(this.currentRequestId, requestId)) {
	               restoreFocus = true;
	               page.pendingSelectIndex = this.currentPage.focusIndex;
	            } else {
	               this.saveScroll();
	            }

	            page.setSuspended(false);

	            try {
	               // Whether the page is on screen or a listener is set decides the second
	               // argument. An OutOfMemoryError is logged after a gc, and processing continues
	               // with whatever the page holds.
	               page.loadDocument(body, this.currentPage.isCurrent() || page.isCurrent() || this.listener != null, (byte)0);
	            } catch (OutOfMemoryError e) {
	               System.gc();
	               MORANGE.instance.logger.log("OnOpenUrl: " + e + " " + Runtime.getRuntime().freeMemory());
	            }

	            page.setSuspended(true);
	            if (restoreFocus) {
	               page.requestRepaint();
	            }

	            // When hasFlag4 is set and the page has a url, the slot is released, the page
	            // becomes current and its url is passed as the command text to processCommands; no
	            // caching or history change follows.
	            if (page.hasFlag4() && !StringUtil.isEmpty(page.getPageUrl())) {
	               this.clearLoading(page);
	               this.currentPage = page;
	               this.processCommands(page, null, page.getPageUrl(), false);
	            } else {
	               if (!page.hasFlag8()) {
	                  // Pages with hasFlag8 are not cached. Caching uses the requested url when
	                  // known. For example, requesting /x and ending at /y records y to x in
	                  // redirects and stores the body under /x.
	                  String cacheUrl = StringUtil.orDefault(originalUrl, page.getPageUrl());
	                  if (!StringUtil.isEmpty(originalUrl) && !StringUtil.isEmpty(page.getPageUrl()) && !originalUrl.equals(page.getPageUrl())) {
	                     redirects.put(page.getPageUrl(), originalUrl);
	                  }

	                  String cacheKey = ResourceLoader.saveEntry("0", cacheUrl, body);
	                  // For pages with hasFlag2, the entry is also updated and added to KeptCache.
	                  if (page.hasFlag2()) {
	                     ResourceLoader.updateEntry("0", cacheUrl, cacheKey);
	                     KeptCache.getInstance().keep(new KeptCacheEntry("0", cacheUrl, cacheKey));
	                  }

	                  if (this.active) {
	                     // Expiry is the current time in seconds plus the page's colorIndex; a
	                     // time of 1000 with colorIndex 60 gives 1060.
	                     expiries.put(cacheUrl, new Integer((int)(System.currentTimeMillis() / 1000L + (long)page.colorIndex)));
	                     if (!StringUtil.isEmpty(page.getBaseUrl())) {
	                        urlToKey.put(page.getBaseUrl(), cacheUrl);
	                     }
	                  }

	                  ResourceLoader.flush("0");
	                  MORANGE.instance.logger.log("cached: " + cacheUrl);
	               }

	               if (this.isPassive()) {
	                  // Passive loaders also upsert each loaded page into history.
	                  BookmarksScreen.upsertBookmark(HistoryScreen.getInstance(), new WebHistoryItem(page.getPageUrl(), page.getTitle(), page.rawData, page.titleImage, System.currentTimeMillis(), true));
	               }

	               // Transitions run only while the current page is on screen. A forward match
	               // pushes the old page onto the back stack and clears the forward stack; a back
	               // match pushes it onto the forward stack.
	               if (this.currentPage.isCurrent()) {
	                  if (StringUtil.isEqual(this.forwardRequestId, requestId)) {
	                     pushPending(this.backStack, this.currentPage, this.savedScrollY, this.savedFocusIndex);
	                     if (this.currentPage.isCurrent()) {
	                        Screen.navigator.showScreen(page, 1);
	                     }

	                     this.clearForwardStack();
	                  } else if (StringUtil.isEqual(this.backRequestId, requestId)) {
	                     pushPending(this.forwardStack, this.currentPage, this.savedScrollY, this.savedFocusIndex);
	                     if (this.currentPage.isCurrent()) {
	                        Screen.navigator.showScreen(page, 2);
	                     }
	                  } else if (StringUtil.isEqual(this.currentRequestId, requestId)) {
	                     Screen.navigator.showScreen(page, 0);
	                  }
	               }

	               if (restoreFocus) {
	                  this.saveScroll();
	               }

	               if (this.active) {
	                  this.removeFromStack(page.getPageUrl());
	               }

	               this.clearLoading(page);
	               this.currentPage = page;
	               BrowserPage.refreshTabsMenu();
	               WebPage.getInstance().refreshTabs();
	               // A page on screen with no items is loaded again; reload can run here because
	               // clearLoading has just freed the slot.
	               if (this.currentPage.isCurrent() && this.currentPage.items.isEmpty()) {
	                  MORANGE.instance.logger.log("PL: " + this.currentPage.getPageUrl());
	                  this.reload();
	               }

	               this.dispatchLoaded(page);
	            }
	         } else {
	            expiries.put(page.getPageUrl(), new Integer((int)(System.currentTimeMillis() / 1000L + (long)page.colorIndex)));
	            this.clearLoading(page);
	            this.dispatchLoaded(page);
	         }
	      }
	   }

   /**
    * Element 2 of the response holds the image bytes. A dialog that is null or no longer valid
    * drops the result.
    */
   public final void onImageLoaded(Vector response, ImageDialog dialog) {
      if (this.active) {
         LoadingAnimation.getInstance().removeListener(dialog);
      }

      if (dialog != null && dialog.isValid()) {
         byte[] data;
         dialog.setImage(ImageLoader.decodeImage(data = (byte[])response.elementAt(2), 0, data.length));
      }
   }

   /**
    * Element 2 holds the content type and element 3 the bytes. Only types starting with audio are
    * played, and only while the screen is current and keepOpen is false.
    */
   public final void onAudioLoaded(Vector response, Screen screen) {
      if (this.active) {
         LoadingAnimation.getInstance().removeListener(this);
      }

      if (screen != null && screen.isCurrent() && !screen.keepOpen) {
         screen.resetMenu();
         String contentType = (String)response.elementAt(2);
         byte[] data = (byte[])response.elementAt(3);
         if (StringUtil.startsWith(contentType, "audio")) {
            if (data != null && !StringUtil.isEmpty(contentType)) {
               AudioRecorderPlayer.getInstance().play(new ByteArrayInputStream(data), contentType, MORANGE.instance.getVolume());
            } else {
               screen.showMessage(Localizer.translate("Invalid audio clip."), 1);
            }
         }

      }
   }

   /**
    * Drops the first element, then reads the rest as url and data pairs. Pages with hasFlag2 keep
    * each url in KeptCache. With a listener set, missing images are loaded instead of applying the
    * data.
    */
   public final void onDataLoaded(Vector data, BrowserPage page) {
      if (page != null) {
         data.removeElementAt(0);
         if (page.hasFlag2()) {
            for(int i = 0; i < data.size(); i += 2) {
               String url = (String)data.elementAt(i);
               String recordKey = ResourceLoader.computeKey(url);
               ResourceLoader.updateEntry("1", url, recordKey);
               KeptCache.getInstance().keep(new KeptCacheEntry("1", url, recordKey));
            }
         }

         ResourceLoader.flush("1");
         if (this.listener == null) {
            page.applyImages(data);
         } else {
            page.loadMissingImages();
         }

         page.loadingImages = false;
         this.clearLoading(page);
      }
   }

   private void showReturnScreen() {
      Screen.navigator.showScreen(this.returnScreen, 2);
   }

   /**
    * Goes back one step. With an empty back stack, the position is saved and the controller is
    * closed while WebPage is briefly unsuspended. Otherwise the popped entry loads with direction
    * 2, so the page being left becomes a forward entry.
    */
   public final void restoreMain() {
      if (this.backStack.isEmpty()) {
         WebPage.getInstance().setSuspended(false);
         this.savedScrollY = this.currentPage.scrollY;
         this.savedFocusIndex = this.currentPage.focusIndex;
         this.saveScroll();
         WebPage.getInstance().closeController(this);
         WebPage.getInstance().setSuspended(true);
      } else {
         HistoryEntry entry = (HistoryEntry)popPending(this.backStack);
         loadInternal(null, entry.url, 2, entry.scrollY, entry.valueKey, entry.focusIndex);
      }

   }

   /**
    * Goes forward one step. With an empty forward stack, WebPage is shown with transition 2 and
    * the position is saved; otherwise the entry loads with direction 1, putting the page being
    * left on the back stack.
    */
   public final void restoreSide() {
      if (this.forwardStack.isEmpty()) {
         Screen.navigator.showScreen(WebPage.getInstance(), 2);
         this.savedScrollY = this.currentPage.scrollY;
         this.savedFocusIndex = this.currentPage.focusIndex;
         this.saveScroll();
      } else {
         HistoryEntry entry = (HistoryEntry)popPending(this.forwardStack);
         loadInternal(null, entry.url, 1, entry.scrollY, entry.valueKey, entry.focusIndex);
      }

   }

   public final void saveScrollPosition() {
      this.savedScrollY = this.currentPage.scrollY;
      this.savedFocusIndex = this.currentPage.focusIndex;
   }

   /**
    * Takes the pages for both slots from WebPage before cancelLoads runs, because cancelLoads
    * clears their request ids. Both history stacks are then emptied.
    */
   public final void stop(boolean returnToScreen) {
      WebService.getInstance().unregister(this);
      this.saveScroll();
      BrowserPage page;
      if ((page = this.loadingPage) != null) {
         WebPage.getInstance().takePage(page.loadRequestId);
      }

      if ((page = this.queuedPage) != null) {
         WebPage.getInstance().takePage(page.loadRequestId);
      }

      this.cancelLoads();
      this.backStack.removeAllElements();
      this.forwardStack.removeAllElements();
      if (returnToScreen) {
         this.showReturnScreen();
      }

   }

   /**
    * Splits the script on carriage returns and line feeds and runs every line, even after one is
    * handled. Returns true if any line was handled.
    */
   public final boolean processCommands(BrowserPage page, String baseUrl, String script, boolean mediaOnly) {
      if (StringUtil.isEmpty(script)) {
         return false;
      }
      boolean handled = false;
      Tokenizer lines = new Tokenizer(script, "\r\n");

      while(lines.hasMoreElements()) {
         String line = lines.nextToken();
         boolean lineHandled = mediaOnly ? this.handleMedia(page, baseUrl, line) : this.handleCommand(page, baseUrl, line);
         if (lineHandled) {
            handled = true;
         }
      }

      return handled;
   }

   /**
    * A non-http scheme with a registered handler is dispatched to that handler. Anything else is
    * resolved against the current page and loaded forward here, or opened in a new tab when the
    * loader is passive and openInTab is set.
    */
   private boolean handleRedirect(BrowserPage page, String baseUrl, String resource) {
      SchemeHandler uri;
      if ((uri = MessageListScreen.getHandler(resource)) != null && !StringUtil.startsWith(resource, "http:") && !StringUtil.startsWith(resource, "https:")) {
         page.armAutoClose();
         return MessageListScreen.dispatchHandler(resource);
      } else {
         String resolved = this.currentPage.resolveUrl(resource);
         if (this.active || !WebPage.openInTab) {
            this.loadUrl(baseUrl, resolved, 1, this.currentPage.getPageUrl());
            return true;
         } else {
            WebPage.getInstance().openUrl(resolved, false);
            return true;
         }
      }
   }

   /**
    * Checks the suffixes back(), close() and reload() first; any other line that does not start
    * with sleep is handled as a redirect.
    */
   private boolean handleCommand(BrowserPage page, String baseUrl, String resource) {
      if (StringUtil.isEmpty(resource)) {
         return false;
      } else if (StringUtil.endsWith(resource, ".back()")) {
         this.currentPage.onHide();
         return true;
      } else if (StringUtil.endsWith(resource, ".close()")) {
         WebPage.getInstance().closeController(this);
         return true;
      } else if (StringUtil.endsWith(resource, ".reload()")) {
         this.currentPage.startLoad();
         return true;
      } else if (StringUtil.startsWith(resource, "sleep")) {
         Hashtable params = new Hashtable();
         // Math.min lets a bare sleep with no parameters run without an index error; parameters
         // are separated by tabs.
         StringUtil.parseParams(resource.substring(Math.min("sleep?".length(), resource.length())), params, "\t");
         // The ms value is parsed in base 10 with 0 passed as the default, and the sleep then
         // blocks the calling thread.
         int delay = StringUtil.parseInt((String)params.get("ms"), 10, 0);

         try {
            Thread.sleep((long)delay);
         } catch (Exception e) {
         }

         return true;
      } else {
         return this.handleRedirect(page, baseUrl, resource);
      }
   }

   /**
    * An anchor that the page can jump to wins first. Each recognised prefix returns true even when
    * its url is missing, and unrecognised lines fall through to handleCommand.
    */
   private boolean handleMedia(BrowserPage page, String baseUrl, String resource) {
      String target;
      Hashtable params;
      if (resource.indexOf("#") >= 0 && resource.length() > 1 && page.jumpToAnchor(resource)) {
         return true;
      }

      if (StringUtil.startsWith(resource, "snapshot")) {
         params = new Hashtable();
         StringUtil.parseParams(resource.substring("snapshot?".length()), params, "\t");
         if (!StringUtil.isEmpty(target = page.resolveUrl((String)params.get("url")))) {
            SnapshotPicker.show(this, target);
         }
      } else if (StringUtil.startsWith(resource, "recordAudio")) {
         params = new Hashtable();
         StringUtil.parseParams(resource.substring("recordAudio?".length()), params, "\t");
         if (!StringUtil.isEmpty(target = page.resolveUrl((String)params.get("url")))) {
            if (AudioRecorderPlayer.isAvailable()) {
               AudioRecorderPlayer.getInstance().startRecording(new HttpPoster(this, target));
            } else {
               Screen.navigator.activeScreen.showMessage(Localizer.translate("Audio recording not supported by phone."), 1);
            }
         }
      } else if (StringUtil.startsWith(resource, "viewImage")) {
         params = new Hashtable();
         StringUtil.parseParams(resource.substring("viewImage?".length()), params, "\t");
         String imageUrl = (String)params.get("url");
         ImageDialog dialog;
         (dialog = new ImageDialog()).init(Localizer.translate("View Image"), Theme.defaultTheme);
         this.loadImage(this.currentPage.getPageUrl(), imageUrl, dialog);
      } else if (StringUtil.startsWith(resource, "playAudio")) {
         params = new Hashtable();
         StringUtil.parseParams(resource.substring("playAudio?".length()), params, "\t");
         Screen screen = Screen.navigator.activeScreen;
         this.loadAudio(this.currentPage.getPageUrl(), (String)params.get("url"), screen);
         screen.showHandled(Localizer.translate("Loading") + "...", MORANGE.instance.session);
      } else if (StringUtil.startsWith(resource, "openUrl")) {
         params = new Hashtable();
         StringUtil.parseParams(resource.substring("OpenUrl?".length()), params, "\t");
         String url = (String)params.get("url");
         page.armAutoClose();
         WebPage.getInstance().openUrl(url, true);
      } else {
         if (!StringUtil.startsWith(resource, "uploadContacts")) {
            return this.handleCommand(page, baseUrl, resource);
         }

         params = new Hashtable();
         StringUtil.parseParams(resource.substring("uploadContacts?".length()), params, "\t");
         target = page.resolveUrl((String)params.get("url"));
         boolean importContacts = StringUtil.isEqual("1", (String)params.get("import"));
         if (!StringUtil.isEmpty(target)) {
            page.armAutoClose();
            ContactInterface contacts;
            if ((contacts = (ContactInterface)ServiceRegistry.get("ContactInterface")) != null) {
               contacts.uploadContacts(new HttpPoster(this, target), importContacts);
            }
         }
      }

      return true;
   }

   /**
    * A passive loader with images turned off only loads missing images. Otherwise a background
    * fetch starts only when loadMissingImages returns false and no image fetch is already running.
    */
   public final void handle(WorkQueue token, Object value) {
      if (token == loadToken) {
         BrowserPage page = (BrowserPage)value;
         if (!WebPage.showImages && !this.active) {
            page.loadMissingImages();
         } else if (!page.loadMissingImages() && !page.loadingImages) {
            this.fetchInBackground(page);
         }
      }

   }

}
