/*
 * Shows one web page of a tabbed browser as a list of view items, driven by the PageLoader that
 * owns it. The static commands and menus are shared by every page, so populateCommands clears and
 * refills them from the loader's state on each call. loadDocument turns downloaded bytes into
 * items. applyImages and its helpers then fill image slots in list rows and bodies, matching them
 * by URL resolved against the page. handleItemAction stores form-submit state that submitForm
 * later serializes and clears. The tab strip, key handling and pointer handling send tab switches
 * and per-item image loads through the shared selectionHandler queue back into handle().
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowserPage extends MessageListScreen implements TextInputListener, ActionHandler {
   public static final Command openInTabCommand;
   public static final Command refreshCommand;
   public static final Command stopCommand;
   public static final Command closeCommand;
   public static final Command homepageCommand;
   public static final Command separatorCommand;
   public static final MenuCommand shareMenu;
   public static final Command emailCommand;
   public static final Command copyUrlCommand;
   public static final MenuCommand tabsMenu;
   public static final MenuCommand moreMenu;
   public static final Command addBookmarkCommand;
   public static final Command goForwardCommand;
   public static final Command enterAddressCommand;
   public static final Command fetchImagesCommand;
   public static final MenuCommand imagesToggle;
   public static final MenuCommand openInTabToggle;
   /**
    * The tab whose page this is. Many methods branch on loader.active: when it is false the page
    * offers its full menu, can show the tab strip and paints a white background.
    */
   public PageLoader loader;
   public String loadRequestId;
   /**
    * When true, getLoadPercent reports 0 and the progress band reads "Loading images" instead of
    * "Loading".
    */
   public boolean loadingImages;
   /**
    * Shared by all pages. handle() treats work arriving with this queue as its token as either a
    * tab switch (a PageLoader value) or a request to load an item's images (a ViewItem value).
    */
   private static final WorkQueue selectionHandler;
   /**
    * When set, paintAll draws the new-tab icon centred over the page.
    */
   public static boolean showNewTabIcon;
   /**
    * Serializes onHide so that restoring the loader and clearing the items happen together.
    */
   private Object lock;
   /**
    * Set by armAutoClose and cleared by a loadDocument call with loadAll. While it is set,
    * onResume reloads a page that has no items and is not loading.
    */
   private boolean pendingAutoClose;
   /**
    * The fields from target through submitItem are filled together by handleItemAction for a valid
    * SubmitControl. submitForm nulls target, submitMethod, submitUrl and submitItem, but it leaves
    * filterText as it is.
    */
   public String target;
   /**
    * When set, submitForm writes this body in place of the form items and then drops it.
    */
   public Body pendingMultipart;
   /**
    * The pair binaryName and binaryData is sent only when there is no pendingMultipart and the
    * name is not empty. submitForm clears both after writing them.
    */
   public String binaryName;
   public byte[] binaryData;
   public String filterText;
   public String submitUrl;
   public String submitMethod;
   public ViewItem submitItem;
   /**
    * Static, so pressing '0' on any page shows or hides the strip on every page. It starts true in
    * the static initializer.
    */
   private static boolean tabStripShown;

   public BrowserPage(PageLoader loader) {
      super("", (Image)null, false);
      this.loadingImages = false;
      this.lock = new Object();
      this.pendingAutoClose = false;
      this.loader = loader;
   }

   public final boolean isAnimated() {
      return this.loader != null && !this.loader.active;
   }

   /**
    * Rebuilds the Tabs submenu from the open tabs, one entry per tab. Each entry carries its
    * PageLoader as payload, so choosing it reaches the PageLoader branch of handleCommand. Locking
    * the shared menu keeps two concurrent rebuilds from interleaving their entries.
    */
   public static void refreshTabsMenu() {
      synchronized(tabsMenu) {
         tabsMenu.clearSubCommands();
         Vector tabs = WebPage.getInstance().openTabs;

         for(int i = 0; i < tabs.size(); ++i) {
            PageLoader tab;
            String title = (tab = (PageLoader)tabs.elementAt(i)).currentPage.getTitle();
            tabsMenu.addSubCommand(new MenuCommand(0, title, 1, i, tab));
         }

      }
   }

   /**
    * Sets the label from the current WebPage.showImages value, so it must run after each toggle.
    * handleCommand calls toggleImages and then this method, in that order.
    */
   public static void updateImagesLabel() {
      imagesToggle.label = Localizer.translate("Images") + ": " + Localizer.translate(WebPage.showImages?"On":"Off");
   }

   /**
    * Flips the global flag and stores it as "1" or "0", so the setting is kept for later sessions.
    */
   public static void toggleImages() {
      WebPage.showImages = !WebPage.showImages;
      ConfigStore.save("WEB_SHOW_IMAGES", WebPage.showImages?"1":"0");
   }

   public static void updateOpenInTabLabel() {
      openInTabToggle.label = Localizer.translate("Open in tab") + ": " + Localizer.translate(WebPage.openInTab?"Always":"Normal");
   }

   public static void toggleOpenInTab() {
      WebPage.openInTab = !WebPage.openInTab;
      ConfigStore.save("WEB_ALWAYS_OPEN_IN_TAB", WebPage.openInTab?"1":"0");
   }

   /**
    * When the inherited title is missing, the page URL is used instead. While the loader is null
    * or active, a single space is used.
    */
   public final String getTitle() {
      return StringUtil.orDefault(super.getTitle(), this.loader == null || this.loader.active?" ":this.getPageUrl());
   }

   /**
    * The focused item's label counts as a link URL unless the item is a ButtonItem or a Body with
    * its own titleText. An empty label gives null, which hides "Open in tab" in populateCommands.
    */
   private String getCurrentLinkUrl() {
      ViewItem item;
      return (item = this.getFocusedItem()) != null && !(item instanceof ButtonItem) && (!(item instanceof Body) || StringUtil.isEmpty(item.titleText)) && !StringUtil.isEmpty(item.label)?item.label:null;
   }

   /**
    * shareMenu and moreMenu are static and shared across pages, so they are emptied first.
    * Otherwise entries from an earlier page or state would pile up. Most entries appear only while
    * the loader is not active: "Open in tab" needs a focused link, Email needs a registered
    * EmailInterface, the bookmark needs a page URL, address entry is hidden in kiosk mode, and
    * "Fetch images" shows only while images are off.
    */
   public final void populateCommands(Vector commands) {
      shareMenu.clearSubCommands();
      moreMenu.clearSubCommands();
      if(this.loader.canGoForward()) {
         moreMenu.addSubCommand(goForwardCommand);
      }

      if(!this.loader.active) {
         if(!StringUtil.isEmpty(this.getCurrentLinkUrl())) {
            addCommandSorted(commands, openInTabCommand);
         }

         addCommandSorted(commands, homepageCommand);
         shareMenu.addSubCommand(copyUrlCommand);
         if(ServiceRegistry.get("EmailInterface") != null) {
            shareMenu.addSubCommand(emailCommand);
         }

         if(!StringUtil.isEmpty(this.getPageUrl())) {
            moreMenu.addSubCommand(addBookmarkCommand);
         }

         if(!WebPage.kioskMode) {
            moreMenu.addSubCommand(enterAddressCommand);
         }

         if(!WebPage.showImages) {
            moreMenu.addSubCommand(fetchImagesCommand);
         }

         moreMenu.addSubCommand(imagesToggle);
         moreMenu.addSubCommand(openInTabToggle);
         addCommandSorted(commands, shareMenu);
         addCommandSorted(commands, moreMenu);
      }

      Command loadCommand;
      // Exactly one of Stop and Refresh is offered: Stop while the loader is loading, Refresh
      // otherwise.
      if(this.loader.isLoading()) {
         loadCommand = stopCommand;
      } else {
         loadCommand = refreshCommand;
      }

      addCommandSorted(commands, loadCommand);
      addCommandSorted(commands, separatorCommand);
      if(!this.loader.active) {
         addCommandSorted(commands, tabsMenu);
      }

      if(commands != null) {
         addCommandSorted(commands, closeCommand);
      }

   }

   /**
    * Returns the loader to its main state. For a non-active loader it also empties the page, which
    * onResume can later refill through reload when armAutoClose has been called.
    */
   public final void onHide() {
      synchronized(this.lock) {
         this.loader.restoreMain();
         if(!this.loader.active) {
            this.clearItems();
         }

      }
   }

   /**
    * Mirrors onHide, but restores the loader's side state, and it does not take the lock.
    */
   private void goForward() {
      this.loader.restoreSide();
      if(!this.loader.active) {
         this.clearItems();
      }

   }

   /**
    * When a non-active page is opened from the home screen, its scroll is saved and its loader
    * becomes WebPage's pendingController. The scroll is saved once more unless an ErrorPage is
    * currently showing.
    */
   public final void activate() {
      if(!this.loader.active && navigator.activeScreen == navigator.getHomeScreen()) {
         this.loader.saveScrollPosition();
         WebPage.getInstance().pendingController = this.loader;
      }

      if(!(navigator.activeScreen instanceof ErrorPage)) {
         this.loader.saveScroll();
      }

   }

   public final void armAutoClose() {
      this.pendingAutoClose = true;
   }

   public final void onResume() {
      super.onResume();
      // A reload needs all three conditions: no items, no load in progress and an armed
      // auto-close.
      if(this.items.isEmpty() && !this.loader.isLoading() && this.pendingAutoClose) {
         this.loader.reload();
      }

   }

   /**
    * Gives every item the same state byte while holding the items lock, then asks for one repaint.
    */
   public final void setItemsLayout(byte state) {
      synchronized(this.items) {
         for(int i = 0; i < this.items.size(); ++i) {
            ((ViewItem)this.items.elementAt(i)).state = state;
         }

         this.requestRepaint();
      }
   }

   /**
    * Null or empty data is ignored entirely. Otherwise the stream is parsed with suspension off.
    * Every item then gets the given state, and StyledItems get flag 32. Suspension is switched
    * back on after parsing, and the page repaints and notifies the loader's listener.
    */
   public final synchronized void loadDocument(byte[] data, boolean loadAll, byte state) throws IOException {
      if(data != null && data.length != 0) {
         long startTime = System.currentTimeMillis();
         System.gc();
         InputStream in = CommonUtils.openMaybeGzipStream(new ByteArrayInputStream(data));
         this.setSuspended(false);
         System.gc();
         this.loadFromStream(in, loadAll);
         in.close();
         // A state of 1 also puts a simple "Loading" message on screen.
         if(state == 1) {
            this.showSimple(Localizer.translate("Loading"));
         }

         synchronized(this.items) {
            for(int i = 0; i < this.items.size(); ++i) {
               ViewItem item;
               if((item = (ViewItem)this.items.elementAt(i)) instanceof StyledItem) {
                  ((StyledItem)item).flags |= 32;
               }

               item.state = state;
            }
         }

         // 35 is '#': the page URL points at an anchor
         if(StringUtil.nullToEmpty(this.getPageUrl()).indexOf(35) >= 0) {
            this.jumpToAnchor(this.getPageUrl());
         }

         StringBuffer message;
         (message = new StringBuffer()).append(System.currentTimeMillis() - startTime).append("ms. ");
         message.append(this.items.size()).append(" items: ");
         message.append(this.getPageUrl());
         MORANGE.instance.logger.log(message.toString());
         this.setSuspended(true, false);
         super.requestRepaint();
         this.loader.notifyListener(this);
         // A full load disarms pendingAutoClose, so onResume no longer reloads this page.
         if(loadAll) {
            this.pendingAutoClose = false;
         }

      }
   }

   public final void startLoad() {
      this.loader.loadWithReferer(this.getPageUrl(), this, this.valueKey);
   }

   /**
    * Returns false only for a command that is not a MenuCommand and matches no branch. Every
    * MenuCommand counts as handled, even when no branch acts on it.
    */
   public final boolean handleCommand(Command command) {
      if(command == refreshCommand) {
         // Refresh is ignored while the navigator is busy, unless the loader renders remotely.
         if(this.loader.remoteRender || navigator.isReady()) {
            this.startLoad();
         }
      } else if(command == stopCommand) {
         this.loader.cancelLoads();
      } else if(command == openInTabCommand) {
         WebPage.getInstance().openUrl(this.resolveUrl(this.getCurrentLinkUrl()), false);
      } else if(command == enterAddressCommand) {
         // This page is the dialog's listener, so the entered address arrives through
         // onValueChanged with the address as the text.
         if(navigator.isReady()) {
            (new TextInputDialog(Localizer.translate("Please input a URL:"), this.getPageUrl(), 5000, 524292)).show(this);
         }
      } else if(command == copyUrlCommand) {
         TextInputDialog.copyToClipboard(this.getPageUrl());
      } else if(command == imagesToggle) {
         toggleImages();
         updateImagesLabel();
      } else if(command == openInTabToggle) {
         toggleOpenInTab();
         updateOpenInTabLabel();
      } else if(command == goForwardCommand) {
         this.goForward();
      } else if(command == homepageCommand) {
         this.loader.saveScrollPosition();
         navigator.showScreen(WebPage.getInstance(), 2);
      } else if(command == emailCommand) {
         EmailInterface email;
         if((email = (EmailInterface)ServiceRegistry.get("EmailInterface")) != null) {
            // The body is the title alone when it equals the URL. Otherwise it is the title, a
            // blank line, and the URL.
            String body = this.getTitle() + (StringUtil.isEqual(this.getTitle(), this.getPageUrl())?"":"\n\n" + this.getPageUrl());
            email.compose(null, null, Localizer.translate("Check this out"), body, null, null);
         }
      } else if(command == addBookmarkCommand) {
         (new EditBookmarkForm()).editBookmark(new WebBookmark(this.getPageUrl(), this.getTitle(), super.rawData, this.titleImage, System.currentTimeMillis(), false));
      } else if(command == closeCommand) {
         WebPage.getInstance().closeController(this.loader);
      } else if(command == fetchImagesCommand) {
         this.loader.fetchInBackground(this);
      } else {
         if(!(command instanceof MenuCommand)) {
            return false;
         }

         MenuCommand menuCommand;
         // A PageLoader payload switches tabs through the queue. Items with kind 2 are acted on as
         // if activated. An item behind one of this page's extraCommands is only told that it
         // changed.
         if((menuCommand = (MenuCommand)command).payload instanceof PageLoader) {
            selectionHandler.dispatch(this, menuCommand.payload);
         } else if(menuCommand.kind == 2 && menuCommand.payload instanceof ButtonItem) {
            this.handleItemAction((ButtonItem)menuCommand.payload);
         } else if(menuCommand.kind == 2 && menuCommand.payload instanceof ListItemView) {
            this.handleItemAction((ListItemView)menuCommand.payload);
         } else if(menuCommand.kind == 2 && menuCommand.payload instanceof StyledItem) {
            this.handleItemAction((StyledItem)menuCommand.payload);
         } else if(this.extraCommands != null && this.extraCommands.contains(menuCommand) && menuCommand.payload instanceof ViewItem) {
            ((ViewItem)menuCommand.payload).notifyChanged();
         }
      }

      return true;
   }

   /**
    * Labels starting with "quickinput" open a text dialog instead of following a link. The text
    * after "quickinput?" holds tab-separated parameters, and initialText and maxSize are read from
    * them.
    */
   public final boolean handleItemAction(ViewItem item) {
      if(StringUtil.startsWith(item.label, "quickinput")) {
         Hashtable params = new Hashtable();
         String query = item.label.substring("quickinput?".length());
         StringUtil.parseParams(query, params, "\t");
         String initialText = (String)params.get("initialText");
         int maxSize = 4096;

         try {
            String value;
            // A maxSize that does not parse keeps 4096, and a zero or negative maxSize is reset to
            // 4096. For example, "abc" gives 4096. A maxSize of 100 with an initialText of 300
            // characters cuts the text to its first 100.
            if(!StringUtil.isEmpty(value = (String)params.get("maxSize"))) {
               maxSize = Integer.parseInt(value);
            }
         } catch (Exception e) {
            ;
         }

         if(maxSize <= 0) {
            maxSize = 4096;
         }

         if(!StringUtil.isEmpty(initialText) && initialText.length() > maxSize) {
            initialText = initialText.substring(0, maxSize);
         }

         (new TextInputDialog(Localizer.translate("Please input text"), initialText, maxSize, 0, item)).show(this);
         return true;
      } else {
         // A valid SubmitControl records the submit state. The URL is its label or else the page
         // URL, the target is its subtitle, the method is its value or else "GET", and the filter
         // is its titleText.
         if(item instanceof SubmitControl && ((SubmitControl)item).isValid()) {
            this.submitUrl = StringUtil.orDefault(item.label, this.getPageUrl());
            this.target = item.subtitle;
            this.submitMethod = StringUtil.orDefault(((SubmitControl)item).getValue(), "GET");
            this.filterText = StringUtil.nullToEmpty(item.titleText);
            this.submitItem = item;
         }

         // The test reads the stored fields, not just the current item, so a submit recorded
         // earlier stays in force until submitForm clears it.
         if(this.submitItem != null && !StringUtil.isEmpty(this.submitUrl) && !StringUtil.isEmpty(this.submitMethod)) {
            MORANGE.instance.logger.log(this.submitUrl + " " + this.submitMethod);
            this.loader.loadPageResource(this);
            return true;
         } else {
            return super.handleItemAction(item);
         }
      }
   }

   /**
    * Any running loads are cancelled first, so the script's commands are not overtaken by an older
    * response.
    */
   public final boolean handleUrl(String baseUrl, String script) {
      this.loader.cancelLoads();
      return this.loader.processCommands(this, baseUrl, script, true);
   }

   /**
    * With a ViewItem source, the source is a quickinput item. When its "url" parameter is set,
    * that URL is resolved against the page and the URL-encoded text is appended to it, with the
    * item's subtitle as referer. Any other source uses the text itself as the URL, with an empty
    * referer.
    */
   public final void onValueChanged(String text, Object source) {
      String url = text;
      String referer = "";
      if(source instanceof ViewItem) {
         Hashtable params = new Hashtable();
         ViewItem item;
         String query = (item = (ViewItem)source).label.substring("quickinput?".length());
         StringUtil.parseParams(query, params, "\t");
         String target;
         if(!StringUtil.isEmpty(target = (String)params.get("url"))) {
            query = this.resolveUrl(target);
            url = query + StringUtil.urlEncode(text);
            referer = item.subtitle;
         }
      }

      final String finalUrl = url;
      final String finalReferer = referer;
      (new Thread() {
         private final String pageUrl;
         private final String referer;
         private final BrowserPage outer;

         {
            this.outer = BrowserPage.this;
            this.pageUrl = finalUrl;
            this.referer = finalReferer;
         }

         public final void run() {
            while(!Screen.navigator.isReady()) {
               try {
                  Thread.sleep(50L);
               } catch (Exception e) {
                  ;
               }
            }

            String url;
            if(!StringUtil.startsWith(url = this.pageUrl, "http")) {
               url = "http://" + url;
            }

            this.outer.loader.loadUrl(this.referer, url, 1, null);
         }
      }).start();
   }

   /**
    * When the inherited flag 8 is set, the stored copy of this page's URL is also removed from
    * ResourceLoader.
    */
   public final void clearItems() {
      super.clearItems();
      if(super.hasFlag8()) {
         ResourceLoader.remove(this.getPageUrl());
      }

   }

   /**
    * Looks in the image cache first, so bytes passed in for a URL that is already cached are
    * ignored. Without data, the bytes come from ResourceLoader. Decoding starts at offset 4, so
    * the first four bytes never form part of the image. A decoded image is cached under its URL,
    * and the method returns null when no bytes are found.
    */
   public static Image loadImage(String url, byte[] data) {
      Image image;
      if((image = ImageCache.get(url)) != null) {
         return image;
      } else {
         byte[] bytes = data;
         if(data == null) {
            bytes = ResourceLoader.getData(url);
         }

         if(bytes == null) {
            return null;
         } else {
            image = ImageLoader.createImage(bytes, 4, bytes.length - 4);
            ImageCache.put(url, image);
            return image;
         }
      }
   }

   /**
    * The vector alternates URL and payload. The payload is an Image, raw bytes to decode, or an
    * Integer with a packed size. Suspension is turned off while the slots are updated and turned
    * back on afterwards. An empty vector does nothing, and in that case notifyIdle is not called.
    */
   public final void applyImages(Vector images) {
      if(!images.isEmpty()) {
         this.setSuspended(false);

         for(int i = 0; i < images.size(); i += 2) {
            String url = (String)images.elementAt(i);
            Object payload;
            if((payload = images.elementAt(i + 1)) instanceof Image) {
               this.applyImage(url, (Image)payload);
            } else if(payload instanceof byte[]) {
               this.applyImage(url, loadImage(url, (byte[])payload));
            } else if(payload instanceof Integer) {
               // width in the high 16 bits, height in the low 16 bits
               this.setImageSize(url, ((Integer)payload).intValue() >> 16, ((Integer)payload).intValue() & '\uffff');
            }
         }

         this.setSuspended(true);
         this.loader.notifyIdle();
      }
   }

   /**
    * Reserves layout space before the image arrives. A Body gets a region of that size, and a list
    * row gets it as its minimum width and height. Both values are narrowed to short.
    */
   private void setImageSize(String url, int width, int height) {
      if(!StringUtil.isEmpty(url)) {
         synchronized(this.items) {
            this.waitForUnlock();

            for(int i = 0; i < this.items.size(); ++i) {
               Object item;
               if((item = this.items.elementAt(i)) instanceof Body) {
                  if(url.equals(this.resolveUrl(((Body)item).linkUrl))) {
                     ((Body)item).setRegion(0, 0, width, height);
                  }
               } else if(item instanceof ListItemView && url.equals(this.resolveUrl(((ListItemView)item).iconUrl))) {
                  ((ListItemView)item).setMinWidth((short)width);
                  ((ListItemView)item).minHeight = (short)height;
               }
            }

         }
      }
   }

   /**
    * A list row takes the image on its left for iconUrl and on its right for secondaryIconUrl. A
    * Body takes it as its image for linkUrl and as its overlay for sourceUrl. One URL can fill
    * several slots across many items.
    */
   private void applyImage(String url, Image image) {
      synchronized(this.items) {
         this.waitForUnlock();

         for(int i = 0; i < this.items.size(); ++i) {
            Object item;
            if((item = this.items.elementAt(i)) instanceof ListItemView) {
               ListItemView row = (ListItemView)item;
               if(StringUtil.isEqual(url, this.resolveUrl(row.iconUrl))) {
                  row.setLeftImage(image);
               }

               if(StringUtil.isEqual(url, this.resolveUrl(row.secondaryIconUrl))) {
                  row.rightImage = image;
               }
            } else if(item instanceof Body) {
               Body body = (Body)item;
               if(url.equals(this.resolveUrl(body.linkUrl))) {
                  body.setImage(image);
               }

               if(url.equals(this.resolveUrl(body.sourceUrl))) {
                  body.overlay = image;
               }
            }
         }

      }
   }

   /**
    * Queues the item on the selection queue, and handle() then loads and applies that item's two
    * images.
    */
   public final void showItemMenu(ViewItem item) {
      selectionHandler.dispatch(this, item);
   }

   private static String imageUrlToFetch(String url) {
      return ResourceLoader.noImageToFetch(url)?null:url;
   }

   /**
    * Adds the resolved image URLs of every clean list row and Body that are not already in the
    * vector, skipping URLs that ResourceLoader marks as having no image to fetch. Dirty items and
    * other item types add nothing.
    */
   public final void collectImageUrls(Vector urls) {
      synchronized(this.items) {
         for(int i = 0; i < this.items.size(); ++i) {
            ViewItem item = (ViewItem)this.items.elementAt(i);
            String[] slots = new String[0];
            if(item instanceof ListItemView && !((ListItemView)item).dirty) {
               ListItemView row = (ListItemView)item;
               slots = new String[]{imageUrlToFetch(this.resolveUrl(row.iconUrl)), imageUrlToFetch(this.resolveUrl(row.secondaryIconUrl))};
            } else if(item instanceof Body && !((Body)item).dirty) {
               Body body = (Body)item;
               slots = new String[]{imageUrlToFetch(this.resolveUrl(body.linkUrl)), imageUrlToFetch(this.resolveUrl(body.sourceUrl))};
            }

            for(int j = 0; j < slots.length; ++j) {
               if(!StringUtil.isEmpty(slots[j]) && !urls.contains(slots[j])) {
                  urls.addElement(slots[j]);
               }
            }
         }

      }
   }

   /**
    * Fills each empty or placeholder slot whose URL is set from the cache or from stored data.
    * Each URL is loaded only once per call. The method returns false if any such slot could not be
    * loaded. The images are applied after the items lock is released, since applyImage takes that
    * lock again.
    */
   public final boolean loadMissingImages() {
      boolean complete = true;
      Vector images = new Vector();
      synchronized(this.items) {
         for(int i = 0; i < this.items.size(); ++i) {
            ViewItem item = (ViewItem)this.items.elementAt(i);
            String[] urls = new String[0];
            Image[] slotImages = new Image[0];
            if(item instanceof ListItemView) {
               ListItemView row = (ListItemView)item;
               urls = new String[]{this.resolveUrl(row.iconUrl), this.resolveUrl(row.secondaryIconUrl)};
               slotImages = new Image[]{row.getLeftImage(), row.getRightImage()};
            } else if(item instanceof Body) {
               Body body = (Body)item;
               urls = new String[]{this.resolveUrl(body.linkUrl), this.resolveUrl(body.sourceUrl)};
               slotImages = new Image[]{body.image, body.overlay};
            }

            for(int j = 0; j < urls.length; ++j) {
               if((slotImages[j] == null || slotImages[j] == Resources.emptyImage) && !StringUtil.isEmpty(urls[j]) && !images.contains(urls[j])) {
                  Image image;
                  if((image = loadImage(urls[j], null)) == null) {
                     complete = false;
                  } else {
                     images.addElement(urls[j]);
                     images.addElement(image);
                  }
               }
            }
         }
      }

      this.applyImages(images);
      return complete;
   }

   /**
    * An item is sent if its title contains the filter text. SubmitControl items are left out unless
    * they are the submit item itself, so only the button that was pressed is sent. An empty filter
    * matches every title.
    */
   private boolean matchesFilter(ViewItem item) {
      return StringUtil.nullToEmpty(item.titleText).indexOf(this.filterText) >= 0 && (item == this.submitItem || !(item instanceof SubmitControl));
   }

   /**
    * The separator added here is trimmed again by the second appendParams when specialItems adds
    * nothing. For example, items give "a=1&", which becomes "a=1". The separator then makes
    * "a=1&", and the second call trims it back to "a=1". If specialItems adds "b=2&", the result
    * is "a=1&b=2".
    */
   public final void appendQuery(StringBuffer query) {
      this.appendParams(this.items, query);
      if(query.length() > 0) {
         query.append('&');
      }

      this.appendParams(this.specialItems, query);
   }

   /**
    * Each matching item becomes its UTF-8, URL-encoded text, then "=", then its encoded
    * description, then "&". The list is locked so that the items cannot change while the query is
    * being built.
    */
   private void appendParams(Vector list, StringBuffer query) {
      synchronized(list) {
         for(int i = 0; i < list.size(); ++i) {
            ViewItem item = (ViewItem)list.elementAt(i);
            if(this.matchesFilter(item)) {
               StringUtil.urlEncode(item.getText(), "UTF-8", query);
               query.append("=");
               StringUtil.urlEncode(item.getDescription(), "UTF-8", query);
               query.append("&");
            }
         }

         // drop the trailing separator
         if(query.length() > 0) {
            query.deleteCharAt(query.length() - 1);
         }
      }
   }

   /**
    * Each matching item writes its own encoding to the stream, in list order.
    */
   private void writeItems(Vector list, OutputStream out) throws IOException {
      synchronized(list) {
         for(int i = 0; i < list.size(); ++i) {
            if(this.matchesFilter((ViewItem)list.elementAt(i))) {
               ((ViewItem)list.elementAt(i)).write(out);
            }
         }

      }
   }

   /**
    * The stream is written in this order: the resolved URL with a two-byte length prefix, then the
    * method with a one-byte prefix, then a field count, then tagged fields, then the body. The
    * count is 4 without a nameKey and 5 with one, matching the fields tagged 9, 4, 80, 81 and 85
    * that follow.
    */
   public final void submitForm(OutputStream out) throws IOException {
      String url = this.resolveUrl(this.submitUrl);
      MORANGE.instance.logger.log("Submit: " + url);
      CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes(url));
      CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(this.submitMethod));
      // These are cleared before the body is written. submitItem is cleared only at the end,
      // because matchesFilter still needs it while writeItems runs.
      this.target = this.submitMethod = this.submitUrl = null;
      out.write((StringUtil.isEmpty(this.nameKey)?0:1) + 4);
      if(!StringUtil.isEmpty(this.nameKey)) {
         out.write(9);
         CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes(this.nameKey));
      }

      out.write(4);
      CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes(this.getPageUrl()));
      out.write(80);
      // Field 80 carries four fifths of the view height. For example, a view height of 300 gives
      // 240.
      CommonUtils.writeShortPrefixedBytes(out, CommonUtils.shortToBytes((short)(4 * MessageListScreen.getViewHeight() / 5)));
      out.write(81);
      CommonUtils.writeShortPrefixedBytes(out, new byte[]{WebPage.imageQualityValues[WebPage.imageQualityIdx]});
      out.write(85);
      CommonUtils.writeShortPrefixedBytes(out, CommonUtils.shortToBytes((short)MessageListScreen.getViewHeight()));
      // Exactly one body is sent. A pending multipart body comes first. Next comes the named
      // binary data. Otherwise the items that pass the filter are sent, followed by the special
      // items that pass it.
      if(this.pendingMultipart != null) {
         this.pendingMultipart.write(out);
         this.pendingMultipart = null;
      } else if(this.binaryData != null && !StringUtil.isEmpty(this.binaryName)) {
         CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes("mobinary:" + this.binaryName));
         CommonUtils.writeIntPrefixedBytes(out, this.binaryData);
         this.binaryData = null;
         this.binaryName = null;
      } else {
         this.writeItems(this.items, out);
         this.writeItems(this.specialItems, out);
      }

      this.submitItem = null;
   }

   /**
    * A missing or placeholder title image falls back to the default web icon.
    */
   public final Image getIcon() {
      return this.titleImage != null && this.titleImage != Resources.emptyImage?this.titleImage:WebIcons.getImage(WebIcons.defaultIcon);
   }

   // tabs carry no badge image
   private static Image getBadge() {
      return null;
   }

   /**
    * The strip needs a non-active loader and the global strip switch. isLocked and drawTabStrip
    * additionally require more than one tab.
    */
   public final boolean canShowTabs() {
      return !this.loader.active && tabStripShown;
   }

   /**
    * Hit-tests the strip without drawing it by passing null graphics. A switch is queued only when
    * the touched tab is not this page's own tab. It runs on both press and drag, so dragging
    * across the strip switches tabs.
    */
   private void handlePointer(int x, int y) {
      PageLoader tab = this.drawTabStrip(null, x, y);
      if(this.canShowTabs() && tab != this.loader && tab != null) {
         selectionHandler.dispatch(this, tab);
      }
   }

   public final void onPointerPressed(int x, int y) {
      this.handlePointer(x, y);
      super.onPointerPressed(x, y);
   }

   public final void onPointerDragged(int x, int y) {
      this.handlePointer(x, y);
      super.onPointerDragged(x, y);
   }

   public final void onPointerReleased(int x, int y) {
      super.onPointerReleased(x, y);
   }

   /**
    * Wraps around at both ends. With 3 tabs, stepping -1 from index 0 goes to 2, and stepping +1
    * from index 2 gives 3, which wraps to 0. With a single tab it returns false, so the key falls
    * through to normal handling.
    */
   private boolean switchTab(int step) {
      Vector tabs = WebPage.getInstance().openTabs;
      synchronized(tabs) {
         int index;
         if((index = tabs.indexOf(this.loader) + step) < 0) {
            index = tabs.size() - 1;
         }

         if(index >= tabs.size()) {
            index = 0;
         }

         if(tabs != null && tabs.size() > 1) {
            selectionHandler.dispatch(this, tabs.elementAt(index));
            return true;
         } else {
            return false;
         }
      }
   }

   public final boolean onKeyPressed(int keyCode) {
      // The '0' key toggles the tab strip on and off.
      if(keyCode == Canvas.KEY_NUM0) {
         tabStripShown = !tabStripShown;
         this.requestRepaint();
         return true;
      } else {
         if(this.canShowTabs()) {
            int action;
            // Left and right step through the tabs only while the strip can be shown, and
            // otherwise fall through to normal key handling.
            if((action = this.toGameAction(keyCode)) == Canvas.LEFT) {
               if(this.switchTab(-1)) {
                  return true;
               }
            } else if(action == Canvas.RIGHT && this.switchTab(1)) {
               return true;
            }
         }

         return super.onKeyPressed(keyCode);
      }
   }

   public final int getLoadPercent() {
      return this.loadingImages?0:super.getLoadPercent();
   }

   /**
    * Draws a band in the bottom row, just above the navigator's bottom bar. Progress runs to 90,
    * and at 90 the band is drawn only when paintScrollBar reports that it drew nothing. The fill
    * width is progress * half / 90. For example, a progress of 45 with a clip width of 240 gives a
    * half of 120 and a fill of 60 pixels.
    */
   private void paintContent(Graphics g) {
      int y = screenHeight - MessageListScreen.rowHeight - navigator.bottomBarHeight();
      g.setColor(13421772);
      g.drawLine(0, y - 1, screenWidth, y - 1);
      boolean showBar = this.loader.progress != 90;
      if(!showBar) {
         showBar = !super.paintScrollBar(g);
      }

      if(showBar) {
         g.setColor(0);
         g.fillRect(0, y, screenWidth, MessageListScreen.rowHeight);
         int half = g.getClipWidth() / 2;
         fillScrollBackground(g, 0, half, this.loader.progress * half / 90);
      }

      g.setColor(16777215);
      String text = Localizer.translate(this.loadingImages?"Loading images":"Loading");
      g.setFont(MessageListScreen.titleFont);
      g.drawString(text, (g.getClipWidth() - MessageListScreen.titleFont.stringWidth(text)) / 2, y, 0);
   }

   /**
    * The layers are drawn in order so that later ones cover earlier ones: the page, then the
    * progress band for a non-active loader that is loading, then the new-tab icon, then a
    * "Loading" caption below the centred animation frame for an active loader with no items. The
    * tab strip is drawn last, on top of everything.
    */
   public final void paintAll(Graphics g) {
      super.paintAll(g);
      if(this.loader != null && !this.loader.active && this.loader.isLoading()) {
         this.paintContent(g);
      }

      if(showNewTabIcon) {
         Image icon = WebIcons.getImage(WebIcons.newTabIcon);
         g.drawImage(icon, (g.getClipWidth() - icon.getWidth()) / 2, (g.getClipHeight() - icon.getHeight()) / 2, 0);
      }

      if(this.loader.active && this.items.isEmpty() && this.loader.isLoading()) {
         g.setFont(Resources.font);
         g.setColor(13421772);
         String text = Localizer.translate("Loading");
         g.drawString(text, (screenWidth - g.getFont().stringWidth(text)) / 2, (screenHeight - LoadingAnimation.getFrameHeight()) / 2 + LoadingAnimation.getFrameHeight() + 2, 0);
      }

      if(this.canShowTabs()) {
         this.drawTabStrip(g, -1, -1);
      }

   }

   public final int getBackgroundColor() {
      return this.loader.active?super.getBackgroundColor():16777215;
   }

   /**
    * True only while the tab strip is visible and there is more than one tab to switch between.
    */
   public final boolean isLocked() {
      return this.canShowTabs() && WebPage.getInstance().openTabs.size() > 1;
   }

   /**
    * Runs the work queued on selectionHandler. A PageLoader value hands the screen from this tab
    * to that one, and a ViewItem value loads both of its images. Work from any other queue goes to
    * the superclass.
    */
   public final void handle(WorkQueue token, Object value) {
      if(token == selectionHandler) {
         int i;
         if(value instanceof PageLoader) {
            WebPage.getInstance().moveController(this.loader, (PageLoader)value);
         } else if(value instanceof ViewItem) {
            // Both image slots of the item are loaded directly, under their URLs resolved against the
            // page as applyImages matches them. A null URL goes to loadImage as it is.
            String[] urls = new String[2];
            if(value instanceof Body) {
               urls[0] = this.resolveUrl(((Body)value).linkUrl);
               urls[1] = this.resolveUrl(((Body)value).sourceUrl);
            } else if(value instanceof ListItemView) {
               urls[0] = this.resolveUrl(((ListItemView)value).iconUrl);
               urls[1] = this.resolveUrl(((ListItemView)value).secondaryIconUrl);
            }

            Vector images = new Vector();

            for(i = 0; i < urls.length; ++i) {
               Image image;
               if((image = loadImage(urls[i], null)) != null) {
                  images.addElement(urls[i]);
                  images.addElement(image);
               }
            }

            this.applyImages(images);
         }
      } else {
         super.handle(token, value);
      }

   }

   // Draws the tab icons (when a Graphics is given) and returns the tab under the given point, if any.
   private PageLoader drawTabStrip(Graphics g, int x, int y) {
      Vector tabs = WebPage.getInstance().openTabs;
      synchronized(tabs) {
         if(tabs != null && tabs.size() > 1) {
            int count;
            if((count = tabs.size()) <= 1) {
               return null;
            } else {
               int current = tabs.indexOf(this.loader);
               int left = screenWidth;
               int pos = screenHeight;
               Image icon = this.getIcon();
               int iconWidth = icon.getWidth();
               int iconHeight = icon.getHeight();
               left = (left - (iconWidth + 2) * count) / 2;
               int top = pos - iconHeight - navigator.bottomBarHeight() - 2;
               pos = left + current * (iconWidth + 2);
               if(pos < 2) {
                  left += 2 - pos;
               }

               if(pos > screenWidth - 2 - iconWidth) {
                  left -= pos - (screenWidth - 2 - iconWidth);
               }

               PageLoader hit = null;

               for(int i = 0; i < count; ++i) {
                  PageLoader tab;
                  Image tabIcon = (tab = (PageLoader)tabs.elementAt(i)).currentPage.getIcon();
                  pos = left + i * (iconWidth + 2);
                  // The Graphics translation is subtracted, so drawing and the pointer hit-test
                  // use the same on-screen x.
                  int tabX = pos - (g == null?0:g.getTranslateX());
                  pos = top;
                  if(CommonUtils.containsPoint(x, y, tabX, top, iconWidth, iconHeight)) {
                     hit = tab;
                  }

                  if(g != null) {
                     g.drawImage(tabIcon, tabX, pos, 0);
                     Image badge;
                     if((badge = getBadge()) != null && badge != Resources.loadingImage && badge != Resources.defaultImage && badge != Resources.emptyImage) {
                        g.drawImage(badge, tabX + tabIcon.getWidth() - badge.getWidth(), pos + tabIcon.getHeight() - badge.getHeight(), 0);
                     }

                     // The current tab gets a 1-pixel outline in the selection colour, drawn just
                     // outside its icon.
                     if(i == current) {
                        g.setColor(Colors.selectionColor);
                        g.drawRect(tabX - 1, pos - 1, iconWidth + 1, iconHeight + 1);
                     }
                  }
               }

               return hit;
            }
         } else {
            return null;
         }
      }
   }

   static {
      // The last number of each Command is its MIDP priority, which sets the order of the entries
      // within their menu. The two toggles start with empty labels, and updateImagesLabel and
      // updateOpenInTabLabel fill them in.
      openInTabCommand = new Command(Localizer.translate("Open in tab"), 1, 0);
      refreshCommand = new Command(Localizer.translate("Refresh"), 1, 10);
      stopCommand = new Command(Localizer.translate("Stop"), 1, 11);
      closeCommand = new Command(Localizer.translate("Close"), 1, 30);
      homepageCommand = new Command(Localizer.translate("Homepage"), 1, 31);
      separatorCommand = new Command("-", 1, 40);
      shareMenu = new MenuCommand(0, Localizer.translate("Share"), 1, 49, (Vector)null);
      emailCommand = new Command(Localizer.translate("Email"), 1, 10);
      copyUrlCommand = new Command(Localizer.translate("Copy page URL"), 1, 20);
      tabsMenu = new MenuCommand(0, Localizer.translate("Tabs"), 1, 50, (Vector)null);
      moreMenu = new MenuCommand(0, Localizer.translate("More"), 1, 60, (Vector)null);
      addBookmarkCommand = new Command(Localizer.translate("Add bookmark"), 1, 0);
      goForwardCommand = new Command(Localizer.translate("Go forward"), 1, 10);
      enterAddressCommand = new Command(Localizer.translate("Enter address"), 1, 20);
      fetchImagesCommand = new Command(Localizer.translate("Fetch images"), "", 1, 30);
      imagesToggle = new MenuCommand(0, "", 1, 40, (Vector)null);
      openInTabToggle = new MenuCommand(0, "", 1, 41, (Vector)null);
      selectionHandler = new WorkQueue();
      tabStripShown = true;
   }
}
