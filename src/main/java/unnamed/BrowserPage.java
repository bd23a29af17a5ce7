package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A browser tab's screen, driven by its PageLoader. It fills the item list from downloaded page
 * data, builds the per-page menus and sends form submissions through the loader. When more than
 * one tab is open and the loader is not active, it also draws a row of tab icons and handles
 * switching between them.
 */
public final class BrowserPage extends MessageListScreen implements LinkHandler, ActionHandler {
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
   public PageLoader loader;
   public String url;
   public boolean loadingImages;
   private static final MenuHandler selectionHandler;
   public static boolean showBusy;
   private Object lock;
   private boolean pendingAutoClose;
   public String target;
   public Body pendingMultipart;
   public String binaryName;
   public byte[] binaryData;
   public String filterText;
   public String submitUrl;
   public String submitMethod;
   public ViewItem submitItem;
   private static boolean imagesEnabled;

   public BrowserPage(PageLoader var1) {
      super("", (Image)null, false);
      this.loadingImages = false;
      this.lock = new Object();
      this.pendingAutoClose = false;
      this.loader = var1;
   }

   public final boolean isAnimated() {
      return this.loader != null && !this.loader.active;
   }

   public static void refreshTabsMenu() {
      synchronized(tabsMenu) {
         tabsMenu.clearSubCommands();
         Vector var1 = WebPage.getInstance().activeControllers;

         for(int var3 = 0; var3 < var1.size(); ++var3) {
            PageLoader var2;
            String var4 = (var2 = (PageLoader)var1.elementAt(var3)).currentPage.getTitle();
            tabsMenu.addSubCommand(new MenuCommand(0, var4, 1, var3, var2));
         }

      }
   }

   public static void updateImagesLabel() {
      imagesToggle.label = Localizer.translate("Images") + ": " + Localizer.translate(WebPage.showImages?"On":"Off");
   }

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

   public final String getTitle() {
      // A blank title is used while the loader is active, and the page URL is used otherwise. The
      // literal " " keeps the title from being empty.
      return StringUtil.orDefault(super.getTitle(), this.loader == null || this.loader.active?" ":this.getPageUrl());
   }

   private String getCurrentLinkUrl() {
      ViewItem var1;
      // Only a focused item that is not a checkbox, and not a titled body, counts as a link. Its
      // label is taken as the URL.
      return (var1 = this.getFocusedItem()) != null && !(var1 instanceof CheckItem) && (!(var1 instanceof Body) || StringUtil.isEmpty(var1.titleText)) && !StringUtil.isEmpty(var1.label)?var1.label:null;
   }

   public final void populateCommands(Vector var1) {
      shareMenu.clearSubCommands();
      moreMenu.clearSubCommands();
      // The commands are rebuilt on every call because the shared menus are static and used by all
      // tabs.
      if(this.loader.hasPendingSide()) {
         moreMenu.addSubCommand(goForwardCommand);
      }

      if(!this.loader.active) {
         if(!StringUtil.isEmpty(this.getCurrentLinkUrl())) {
            addCommandSorted(var1, openInTabCommand);
         }

         addCommandSorted(var1, homepageCommand);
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
         addCommandSorted(var1, (Command)shareMenu);
         addCommandSorted(var1, (Command)moreMenu);
      }

      Vector var2;
      Command var3;
      if(this.loader.isLoading()) {
         var2 = var1;
         var3 = stopCommand;
      } else {
         var2 = var1;
         var3 = refreshCommand;
      }

      addCommandSorted(var2, var3);
      addCommandSorted(var1, separatorCommand);
      if(!this.loader.active) {
         addCommandSorted(var1, tabsMenu);
      }

      // The vector was already used above, so this null check cannot stop an earlier null from
      // throwing.
      if(var1 != null) {
         addCommandSorted(var1, closeCommand);
      }

   }

   public final void onHide() {
      // This is serialised with other users of the lock so that restoring the main page and
      // clearing items do not overlap.
      synchronized(this.lock) {
         this.loader.restoreMain();
         if(!this.loader.active) {
            this.clearItems();
         }

      }
   }

   private void goForward() {
      this.loader.restoreSide();
      if(!this.loader.active) {
         this.clearItems();
      }

   }

   public final void activate() {
      // The loader becomes the pending controller only when this screen is the top screen and the
      // loader is not active.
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
      // A reload happens only for an empty page that is not loading and has auto-close set.
      if(this.items.isEmpty() && !this.loader.isLoading() && this.pendingAutoClose) {
         this.loader.reload2();
      }

   }

   public final void setItemsLayout(byte var1) {
      synchronized(this.items) {
         for(int var3 = 0; var3 < this.items.size(); ++var3) {
            ((ViewItem)this.items.elementAt(var3)).state = var1;
         }

         this.requestRepaint();
      }
   }

   public final synchronized void loadDocument(byte[] var1, boolean var2, byte var3) throws IOException {
      if(var1 != null && var1.length != 0) {
         long var7 = System.currentTimeMillis();
         System.gc();
         InputStream var5 = CommonUtils.openMaybeGzipStream(new ByteArrayInputStream(var1));
         this.setSuspended(false);
         System.gc();
         this.loadFromStream(var5, var2);
         var5.close();
         if(var3 == 1) {
            this.showSimple(Localizer.translate("Loading"));
         }

         // Every item gets the layout state passed in. Styled items also get flag bit 32 set
         // before the layout is committed.
         synchronized(this.items) {
            for(int var9 = 0; var9 < this.items.size(); ++var9) {
               ViewItem var10;
               if((var10 = (ViewItem)this.items.elementAt(var9)) instanceof StyledItem) {
                  ((StyledItem)var10).flags |= 32;
               }

               var10.state = var3;
            }
         }

         // 35 is '#': the page URL points at an anchor
         if(StringUtil.nullToEmpty(this.getPageUrl()).indexOf(35) >= 0) {
            this.jumpToAnchor(this.getPageUrl());
         }

         StringBuffer var4;
         (var4 = new StringBuffer()).append(System.currentTimeMillis() - var7).append("ms. ");
         var4.append(this.items.size()).append(" items: ");
         var4.append(this.getPageUrl());
         MORANGE.instance.logger.log(var4.toString());
         this.setSuspended(true, false);
         super.requestRepaint();
         this.loader.notifyListener(this);
         // Auto-close is cleared only after a load done with this flag set, so onResume won't
         // reload a page that has content.
         if(var2) {
            this.pendingAutoClose = false;
         }

      }
   }

   public final void startLoad() {
      this.loader.loadWithReferer(this.getPageUrl(), this, this.valueKey);
   }

   public final boolean handleCommand(Command var1) {
      if(var1 == refreshCommand) {
         // Refresh is ignored while the page isn't ready, unless the loader renders remotely.
         if(this.loader.remoteRender || navigator.isReady()) {
            this.startLoad();
         }
      } else if(var1 == stopCommand) {
         this.loader.cancelLoads();
      } else if(var1 == openInTabCommand) {
         WebPage.getInstance().openUrl(this.resolveUrl(this.getCurrentLinkUrl()), false);
      } else if(var1 == enterAddressCommand) {
         if(navigator.isReady()) {
            (new TextInputDialog(Localizer.translate("Please input a URL:"), this.getPageUrl(), 5000, 524292)).show(this);
         }
      } else if(var1 == copyUrlCommand) {
         TextInputDialog.copyToClipboard(this.getPageUrl());
      } else if(var1 == imagesToggle) {
         toggleImages();
         updateImagesLabel();
      } else if(var1 == openInTabToggle) {
         toggleOpenInTab();
         updateOpenInTabLabel();
      } else if(var1 == goForwardCommand) {
         this.goForward();
      } else if(var1 == homepageCommand) {
         this.loader.saveScrollPosition();
         navigator.showScreen(WebPage.getInstance(), 2);
      } else if(var1 == emailCommand) {
         EmailInterface var2;
         if((var2 = (EmailInterface)ServiceRegistry.get("EmailInterface")) != null) {
            String var3 = this.getTitle() + (StringUtil.isEqual(this.getTitle(), this.getPageUrl())?"":"\n\n" + this.getPageUrl());
            var2.compose((String)null, (String)null, Localizer.translate("Check this out"), var3, (byte[])null, (String)null);
         }
      } else if(var1 == addBookmarkCommand) {
         (new EditBookmarkForm()).editBookmark(new WebBookmark(this.getPageUrl(), this.getTitle(), super.rawData, this.titleImage, System.currentTimeMillis(), false));
      } else if(var1 == closeCommand) {
         WebPage.getInstance().closeController(this.loader);
      } else if(var1 == fetchImagesCommand) {
         this.loader.fetchInBackground(this);
      } else {
         if(!(var1 instanceof MenuCommand)) {
            return false;
         }

         MenuCommand var4;
         // A tab entry in the menu carries its PageLoader. Kind 2 entries carry the item to act
         // on.
         if((var4 = (MenuCommand)var1).payload instanceof PageLoader) {
            selectionHandler.dispatch((ActionHandler)this, var4.payload);
         } else if(var4.kind == 2 && var4.payload instanceof CheckItem) {
            this.handleItemAction((CheckItem)var4.payload);
         } else if(var4.kind == 2 && var4.payload instanceof ListItemView) {
            this.handleItemAction((ListItemView)var4.payload);
         } else if(var4.kind == 2 && var4.payload instanceof StyledItem) {
            this.handleItemAction((StyledItem)var4.payload);
         } else if(this.extraCommands != null && this.extraCommands.contains(var4) && var4.payload instanceof ViewItem) {
            ((ViewItem)var4.payload).notifyChanged();
         }
      }

      return true;
   }

   public final boolean handleItemAction(ViewItem var1) {
      if(StringUtil.startsWith(var1.label, "quickinput")) {
         Hashtable var2 = new Hashtable();
         // The label starts with "quickinput", but the prefix cut off here is "quickinput?". The
         // remaining parameters are tab-separated key=value pairs.
         String var3 = var1.label.substring("quickinput?".length());
         StringUtil.parseParams(var3, var2, "\t");
         String var4 = (String)var2.get("initialText");
         // The input length limit defaults to 4096. A missing, unparsable, zero or negative
         // maxSize falls back to it, and the initial text is cut to fit the limit.
         int var5 = 4096;

         try {
            String var6;
            if(!StringUtil.isEmpty(var6 = (String)var2.get("maxSize"))) {
               var5 = Integer.parseInt(var6);
            }
         } catch (Exception var8) {
            ;
         }

         if(var5 <= 0) {
            var5 = 4096;
         }

         if(!StringUtil.isEmpty(var4) && var4.length() > var5) {
            var4 = var4.substring(0, var5);
         }

         (new TextInputDialog(Localizer.translate("Please input text"), var4, var5, 0, var1)).show(this);
         return true;
      } else {
         // A submit control records where and how to send, and which titles to keep. The fields
         // stay set until submitForm clears them, so a later non-submit action can still trigger
         // the pending submission.
         if(var1 instanceof Focusable && ((Focusable)var1).isValid()) {
            this.submitUrl = StringUtil.orDefault(var1.label, this.getPageUrl());
            this.target = var1.subtitle;
            this.submitMethod = StringUtil.orDefault(((Focusable)var1).getValue(), "GET");
            this.filterText = StringUtil.nullToEmpty(var1.titleText);
            this.submitItem = var1;
         }

         if(this.submitItem != null && !StringUtil.isEmpty(this.submitUrl) && !StringUtil.isEmpty(this.submitMethod)) {
            DebugScreen var7;
            (var7 = MORANGE.instance.logger).log(this.submitUrl + " " + this.submitMethod);
            this.loader.loadPageResource(this);
            return true;
         } else {
            return super.handleItemAction(var1);
         }
      }
   }

   public final boolean handleUrl(String var1, String var2) {
      this.loader.cancelLoads();
      return this.loader.processCommands(this, var1, var2, true);
   }

   public final void onValueChanged(String var1, Object var2) {
      String var3 = var1;
      String var4 = "";
      if(var2 instanceof ViewItem) {
         Hashtable var5 = new Hashtable();
         ViewItem var9;
         // The URL parameter is resolved against the page and the user's typed text is escaped and
         // appended to it. Any other payload loads the given text as the URL itself.
         String var6 = (var9 = (ViewItem)var2).label.substring("quickinput?".length());
         StringUtil.parseParams(var6, var5, "\t");
         String var7;
         if(!StringUtil.isEmpty(var7 = (String)var5.get("url"))) {
            var6 = this.resolveUrl(var7);
            var3 = var6 + StringUtil.urlEncode(var1);
            var4 = var9.subtitle;
         }
      }

      final String var10 = var3;
      final String var11 = var4;
      (new Thread() {
         private final String pageUrl;
         private final String referer;
         private final BrowserPage outer;

         {
            this.outer = BrowserPage.this;
            this.pageUrl = var10;
            this.referer = var11;
         }

         public final void run() {
            // The loop polls every 50 ms until the navigator is idle, so the load does not start
            // while a screen change is in progress.
            while(!Screen.navigator.isReady()) {
               try {
                  Thread.sleep(50L);
               } catch (Exception var1) {
                  ;
               }
            }

            String var2;
            if(!StringUtil.startsWith(var2 = this.pageUrl, "http")) {
               var2 = "http://" + var2;
            }

            this.outer.loader.loadUrl(this.referer, var2, 1, (String)null);
         }
      }).start();
   }

   public final void clearItems() {
      super.clearItems();
      if(super.hasFlag8()) {
         ResourceLoader.remove(this.getPageUrl());
      }

   }

   public static Image loadImage(String var0, byte[] var1) {
      Image var2;
      // Images are cached by URL. The first decode wins, and later data passed for the same URL is
      // ignored.
      if((var2 = ImageCache.get(var0)) != null) {
         return var2;
      } else {
         byte[] var3 = var1;
         if(var1 == null) {
            var3 = ResourceLoader.getData(var0);
         }

         if(var3 == null) {
            return null;
         } else {
            // The first 4 bytes of every image blob are skipped, so the image data starts at
            // offset 4. Both cached resources and pushed byte arrays must carry that header, or
            // decoding starts at the wrong byte.
            var2 = ImageLoader.createImage(var3, 4, var3.length - 4);
            ImageCache.put(var0, var2);
            return var2;
         }
      }
   }

   public final void applyImages(Vector var1) {
      if(!var1.isEmpty()) {
         // Redraws stay off while a whole batch is applied, then are turned back on once at the
         // end. An exception part way through would leave them off.
         this.setSuspended(false);

         // The list holds pairs: a URL at even indexes and its payload right after it. The payload
         // is an Image, raw bytes, or a packed size. A list with an odd length would throw when it
         // reads the missing payload of the last pair.
         for(int var2 = 0; var2 < var1.size(); var2 += 2) {
            String var3 = (String)var1.elementAt(var2);
            Object var4;
            if((var4 = var1.elementAt(var2 + 1)) instanceof Image) {
               this.applyImage(var3, (Image)var4);
            } else if(var4 instanceof byte[]) {
               this.applyImage(var3, loadImage(var3, (byte[])var4));
            } else if(var4 instanceof Integer) {
               // width in the high 16 bits, height in the low 16 bits
               this.setImageSize(var3, ((Integer)var4).intValue() >> 16, ((Integer)var4).intValue() & '\uffff');
            }
         }

         this.setSuspended(true);
         this.loader.notifyIdle();
      }
   }

   private void setImageSize(String var1, int var2, int var3) {
      if(!StringUtil.isEmpty(var1)) {
         synchronized(this.items) {
            this.waitForUnlock();

            for(int var5 = 0; var5 < this.items.size(); ++var5) {
               Object var6;
               if((var6 = this.items.elementAt(var5)) instanceof Body) {
                  if(var1.equals(this.resolveUrl(((Body)var6).linkUrl))) {
                     ((Body)var6).setRegion(0, 0, var2, var3);
                  }
               } else if(var6 instanceof ListItemView && var1.equals(this.resolveUrl(((ListItemView)var6).iconUrl))) {
                  ((ListItemView)var6).setMinWidth((short)var2);
                  ((ListItemView)var6).minHeight = (short)var3;
               }
            }

         }
      }
   }

   private void applyImage(String var1, Image var2) {
      synchronized(this.items) {
         this.waitForUnlock();

         for(int var4 = 0; var4 < this.items.size(); ++var4) {
            Object var5;
            if((var5 = this.items.elementAt(var4)) instanceof ListItemView) {
               ListItemView var6 = (ListItemView)var5;
               if(StringUtil.isEqual(var1, this.resolveUrl(var6.iconUrl))) {
                  var6.setLeftImage(var2);
               }

               if(StringUtil.isEqual(var1, this.resolveUrl(var6.secondaryIconUrl))) {
                  var6.rightImage = var2;
               }
            } else if(var5 instanceof Body) {
               Body var7 = (Body)var5;
               if(var1.equals(this.resolveUrl(var7.linkUrl))) {
                  var7.setImage(var2);
               }

               if(var1.equals(this.resolveUrl(var7.sourceUrl))) {
                  var7.overlay = var2;
               }
            }
         }

      }
   }

   public final void showItemMenu(ViewItem var1) {
      selectionHandler.dispatch((ActionHandler)this, var1);
   }

   private static String nullIfEmpty(String var0) {
      return ResourceLoader.isEmpty(var0)?null:var0;
   }

   public final void collectImageUrls(Vector var1) {
      synchronized(this.items) {
         for(int var3 = 0; var3 < this.items.size(); ++var3) {
            ViewItem var4 = (ViewItem)this.items.elementAt(var3);
            // Item types without image slots give an empty list and add nothing. Disabled images
            // and dirty list items are skipped.
            String[] var5 = new String[0];
            if(var4 instanceof ListItemView && !((ListItemView)var4).dirty) {
               ListItemView var6 = (ListItemView)var4;
               var5 = new String[]{nullIfEmpty(this.resolveUrl(var6.iconUrl)), nullIfEmpty(this.resolveUrl(var6.secondaryIconUrl))};
            } else if(var4 instanceof Body && !((Body)var4).dirty) {
               Body var7 = (Body)var4;
               var5 = new String[]{nullIfEmpty(this.resolveUrl(var7.linkUrl)), nullIfEmpty(this.resolveUrl(var7.sourceUrl))};
            }

            for(int var8 = 0; var8 < var5.length; ++var8) {
               if(!StringUtil.isEmpty(var5[var8]) && !var1.contains(var5[var8])) {
                  var1.addElement(var5[var8]);
               }
            }
         }

      }
   }

   public final boolean loadMissingImages() {
      boolean var1 = true;
      Vector var2 = new Vector();
      synchronized(this.items) {
         for(int var3 = 0; var3 < this.items.size(); ++var3) {
            ViewItem var4 = (ViewItem)this.items.elementAt(var3);
            String[] var5 = new String[0];
            Image[] var6 = new Image[0];
            if(var4 instanceof ListItemView) {
               ListItemView var7 = (ListItemView)var4;
               var5 = new String[]{this.resolveUrl(var7.iconUrl), this.resolveUrl(var7.secondaryIconUrl)};
               var6 = new Image[]{var7.getLeftImage(), var7.getRightImage()};
            } else if(var4 instanceof Body) {
               Body var8 = (Body)var4;
               var5 = new String[]{this.resolveUrl(var8.linkUrl), this.resolveUrl(var8.sourceUrl)};
               var6 = new Image[]{var8.image, var8.overlay};
            }

            for(int var9 = 0; var9 < var5.length; ++var9) {
               // Only slots with no image or with the placeholder are filled. Each URL is decoded
               // at most once per pass. The return value turns false if any URL had no data, so
               // callers can tell that some images are still missing.
               if((var6[var9] == null || var6[var9] == Resources.emptyImage) && !StringUtil.isEmpty(var5[var9]) && !var2.contains(var5[var9])) {
                  Image var10;
                  if((var10 = loadImage(var5[var9], (byte[])null)) == null) {
                     var1 = false;
                  } else {
                     var2.addElement(var5[var9]);
                     var2.addElement(var10);
                  }
               }
            }
         }
      }

      this.applyImages(var2);
      return var1;
   }

   /**
    * An item is sent if its title contains the filter text. Focusable items are left out unless
    * they are the submit item itself, so only the button that was pressed is sent. An empty filter
    * matches every title.
    */
   private boolean matchesFilter(ViewItem var1) {
      return StringUtil.nullToEmpty(var1.titleText).indexOf(this.filterText) >= 0 && (var1 == this.submitItem || !(var1 instanceof Focusable));
   }

   public final void appendQuery(StringBuffer var1) {
      this.appendParams(this.items, var1);
      // This separator goes between the two groups, but it is added even when the special items
      // give nothing. In that case appendParams removes it again.
      if(var1.length() > 0) {
         var1.append('&');
      }

      this.appendParams(this.specialItems, var1);
   }

   /**
    * Each matching item becomes text=description, URL-encoded as UTF-8, with the pairs joined by
    * '&'.
    */
   private void appendParams(Vector var1, StringBuffer var2) {
      synchronized(var1) {
         for(int var4 = 0; var4 < var1.size(); ++var4) {
            ViewItem var5 = (ViewItem)var1.elementAt(var4);
            if(this.matchesFilter(var5)) {
               StringUtil.urlEncode(var5.getText(), "UTF-8", var2);
               var2.append("=");
               StringUtil.urlEncode(var5.getDescription(), "UTF-8", var2);
               var2.append("&");
            }
         }

         // drop the trailing separator
         if(var2.length() > 0) {
            var2.deleteCharAt(var2.length() - 1);
         }
      }
   }

   private void writeItems(Vector var1, OutputStream var2) throws IOException {
      synchronized(var1) {
         for(int var4 = 0; var4 < var1.size(); ++var4) {
            if(this.matchesFilter((ViewItem)var1.elementAt(var4))) {
               ((ViewItem)var1.elementAt(var4)).write(var2);
            }
         }

      }
   }

   public final void submitForm(OutputStream var1) throws IOException {
      String var3 = this.resolveUrl(this.submitUrl);
      DebugScreen var2;
      (var2 = MORANGE.instance.logger).log("Submit: " + var3);
      CommonUtils.writeShortPrefixedBytes(var1, StringUtil.toBytes(var3));
      CommonUtils.writeBytePrefixedBytes(var1, StringUtil.toBytes(this.submitMethod));
      // The submit URL and method are cleared once they are written, so a later item action won't
      // resubmit unless a submit item sets them again.
      this.target = this.submitMethod = this.submitUrl = null;
      // This is the count of fields that follow. It is 4 by default, or 5 when a name key adds a
      // field with tag 9. The fixed fields are the tags 4, 80, 81 and 85 written below, so the
      // count must change whenever a field is added or removed.
      var1.write((StringUtil.isEmpty(this.nameKey)?0:1) + 4);
      if(!StringUtil.isEmpty(this.nameKey)) {
         var1.write(9);
         CommonUtils.writeShortPrefixedBytes(var1, StringUtil.toBytes(this.nameKey));
      }

      var1.write(4);
      CommonUtils.writeShortPrefixedBytes(var1, StringUtil.toBytes(this.getPageUrl()));
      var1.write(80);
      // With a viewport height of 300, this field carries 4*300/5 = 240. The tag 85 field below
      // carries the full height.
      CommonUtils.writeShortPrefixedBytes(var1, CommonUtils.shortToBytes((short)(4 * MessageListScreen.getViewHeight() / 5)));
      var1.write(81);
      CommonUtils.writeShortPrefixedBytes(var1, new byte[]{WebPage.keyBytes[WebPage.imageQualityIdx]});
      var1.write(85);
      CommonUtils.writeShortPrefixedBytes(var1, CommonUtils.shortToBytes((short)MessageListScreen.getViewHeight()));
      // Only one body kind is written per submission, in this order: a multipart body, then a
      // named binary upload, then the filtered form items. Each is cleared after use.
      if(this.pendingMultipart != null) {
         this.pendingMultipart.write(var1);
         this.pendingMultipart = null;
      } else if(this.binaryData != null && !StringUtil.isEmpty(this.binaryName)) {
         CommonUtils.writeShortPrefixedBytes(var1, StringUtil.toBytes("mobinary:" + this.binaryName));
         CommonUtils.writeIntPrefixedBytes(var1, this.binaryData);
         this.binaryData = null;
         this.binaryName = null;
      } else {
         this.writeItems(this.items, var1);
         this.writeItems(this.specialItems, var1);
      }

      this.submitItem = null;
   }

   public final Image getIcon() {
      return this.titleImage != null && this.titleImage != Resources.emptyImage?this.titleImage:WebIcons.getImage(WebIcons.defaultIcon);
   }

   // tabs carry no badge image
   private static Image getBadge() {
      return null;
   }

   public final boolean canShowTabs() {
      return !this.loader.active && imagesEnabled;
   }

   private void handlePointer(int var1, int var2) {
      // A null Graphics means hit-test only. The tab under the pointer is selected unless it is
      // the current one.
      PageLoader var3 = this.drawTabStrip((Graphics)null, var1, var2);
      if(this.canShowTabs() && var3 != this.loader && var3 != null) {
         selectionHandler.dispatch(this, var3);
      }
   }

   public final void onPointerPressed(int var1, int var2) {
      this.handlePointer(var1, var2);
      super.onPointerPressed(var1, var2);
   }

   public final void onPointerDragged(int var1, int var2) {
      this.handlePointer(var1, var2);
      super.onPointerDragged(var1, var2);
   }

   public final void onPointerReleased(int var1, int var2) {
      super.onPointerReleased(var1, var2);
   }

   private boolean switchTab(int var1) {
      Vector var2 = WebPage.getInstance().activeControllers;
      synchronized(var2) {
         int var3;
         // The index wraps at both ends: stepping back from the first tab goes to the last, and
         // stepping past the last goes to the first. With one tab or fewer nothing is switched and
         // false is returned.
         if((var3 = var2.indexOf(this.loader) + var1) < 0) {
            var3 = var2.size() - 1;
         }

         if(var3 >= var2.size()) {
            var3 = 0;
         }

         if(var2 != null && var2.size() > 1) {
            selectionHandler.dispatch(this, var2.elementAt(var3));
            return true;
         } else {
            return false;
         }
      }
   }

   public final boolean onKeyPressed(int var1) {
      // Key code 48 is the '0' key. It toggles the tab strip on and off.
      if(var1 == 48) {
         imagesEnabled = !imagesEnabled;
         this.requestRepaint();
         return true;
      } else {
         if(this.canShowTabs()) {
            int var2;
            // Game actions 2 and 5 are left and right in MIDP. They step through the tabs only
            // while the strip can be shown, and otherwise fall through to normal key handling.
            if((var2 = this.toGameAction(var1)) == 2) {
               if(this.switchTab(-1)) {
                  return true;
               }
            } else if(var2 == 5 && this.switchTab(1)) {
               return true;
            }
         }

         return super.onKeyPressed(var1);
      }
   }

   public final int getLoadPercent() {
      return this.loadingImages?0:super.getLoadPercent();
   }

   private void paintContent(Graphics var1) {
      int var2 = screenHeight - MessageListScreen.rowHeight - navigator.bottomBarHeight();
      var1.setColor(13421772);
      var1.drawLine(0, var2 - 1, screenWidth, var2 - 1);
      // A progress value of 90 counts as done. Below that, a bar is drawn across half the clip
      // width in proportion, so a progress of 45 fills a quarter of the width.
      boolean var3 = this.loader.progress != 90;
      if(!var3) {
         var3 = !super.paintScrollBar(var1);
      }

      if(var3) {
         var1.setColor(0);
         var1.fillRect(0, var2, screenWidth, MessageListScreen.rowHeight);
         int var4 = var1.getClipWidth() / 2;
         fillScrollBackground(var1, 0, var4, this.loader.progress * var4 / 90);
      }

      var1.setColor(16777215);
      String var5 = Localizer.translate(this.loadingImages?"Loading images":"Loading");
      var1.setFont(MessageListScreen.titleFont);
      var1.drawString(var5, (var1.getClipWidth() - MessageListScreen.titleFont.stringWidth(var5)) / 2, var2, 0);
   }

   public final void paintAll(Graphics var1) {
      super.paintAll(var1);
      if(this.loader != null && !this.loader.active && this.loader.isLoading()) {
         this.paintContent(var1);
      }

      if(showBusy) {
         Image var2 = WebIcons.getImage(WebIcons.newTabIcon);
         var1.drawImage(var2, (var1.getClipWidth() - var2.getWidth()) / 2, (var1.getClipHeight() - var2.getHeight()) / 2, 0);
      }

      if(this.loader.active && this.items.isEmpty() && this.loader.isLoading()) {
         var1.setFont(Resources.font);
         var1.setColor(13421772);
         String var3 = Localizer.translate("Loading");
         var1.drawString(var3, (screenWidth - var1.getFont().stringWidth(var3)) / 2, (screenHeight - FontUtil.getFrameHeight()) / 2 + FontUtil.getFrameHeight() + 2, 0);
      }

      if(this.canShowTabs()) {
         this.drawTabStrip(var1, -1, -1);
      }

   }

   public final int getBackgroundColor() {
      return this.loader.active?super.getBackgroundColor():16777215;
   }

   public final boolean isLocked() {
      return this.canShowTabs() && WebPage.getInstance().activeControllers.size() > 1;
   }

   public final void handle(MenuHandler var1, Object var2) {
      if(var1 == selectionHandler) {
         int var3;
         if(var2 instanceof PageLoader) {
            // Picking a tab passes control from this loader to the chosen one.
            WebPage.getInstance().moveController(this.loader, (PageLoader)var2);
         } else if(var2 instanceof ViewItem) {
            // Both image slots of the item are loaded directly, under their URLs resolved against the
            // page as applyImages matches them. A null URL goes to loadImage as it is.
            String[] var4 = new String[2];
            if(var2 instanceof Body) {
               var4[0] = this.resolveUrl(((Body)var2).linkUrl);
               var4[1] = this.resolveUrl(((Body)var2).sourceUrl);
            } else if(var2 instanceof ListItemView) {
               var4[0] = this.resolveUrl(((ListItemView)var2).iconUrl);
               var4[1] = this.resolveUrl(((ListItemView)var2).secondaryIconUrl);
            }

            Vector var5 = new Vector();

            for(var3 = 0; var3 < var4.length; ++var3) {
               Image var6;
               if((var6 = loadImage(var4[var3], (byte[])null)) != null) {
                  var5.addElement(var4[var3]);
                  var5.addElement(var6);
               }
            }

            this.applyImages(var5);
         }
      } else {
         super.handle(var1, var2);
      }

   }

   // Draws the tab icons (when a Graphics is given) and returns the tab under the given point, if any.
   private PageLoader drawTabStrip(Graphics var1, int var2, int var3) {
      Vector var4 = WebPage.getInstance().activeControllers;
      synchronized(var4) {
         if(var4 != null && var4.size() > 1) {
            int var5;
            if((var5 = var4.size()) <= 1) {
               return null;
            } else {
               int var6 = var4.indexOf(this.loader);
               int var7 = screenWidth;
               int var8 = screenHeight;
               Image var11 = this.getIcon();
               int var9 = var11.getWidth();
               int var10 = var11.getHeight();
               // The strip is centred, with each icon plus a 2 px gap per tab, all using the
               // current page's icon size. It is then shifted so the current tab stays at least 2
               // px inside either screen edge. For example, a 240 px screen with 16 px icons and 3
               // tabs starts at (240-54)/2 = 93.
               var7 = (var7 - (var9 + 2) * var5) / 2;
               int var12 = var8 - var10 - navigator.bottomBarHeight() - 2;
               var8 = var7 + var6 * (var9 + 2);
               if(var8 < 2) {
                  var7 += 2 - var8;
               }

               if(var8 > screenWidth - 2 - var9) {
                  var7 -= var8 - (screenWidth - 2 - var9);
               }

               PageLoader var15 = null;

               for(int var13 = 0; var13 < var5; ++var13) {
                  PageLoader var17;
                  Image var18 = (var17 = (PageLoader)var4.elementAt(var13)).currentPage.getIcon();
                  var8 = var7 + var13 * (var9 + 2);
                  // Hit-testing uses screen coordinates, so the Graphics translation is taken off
                  // when drawing.
                  int var14 = var8 - (var1 == null?0:var1.getTranslateX());
                  var8 = var12;
                  if(CommonUtils.containsPoint(var2, var3, var14, var12, var9, var10)) {
                     var15 = var17;
                  }

                  if(var1 != null) {
                     var1.drawImage(var18, var14, var8, 0);
                     Image var19;
                     if((var19 = getBadge()) != null && var19 != Resources.loadingImage && var19 != Resources.defaultImage && var19 != Resources.emptyImage) {
                        var1.drawImage(var19, var14 + var18.getWidth() - var19.getWidth(), var8 + var18.getHeight() - var19.getHeight(), 0);
                     }

                     if(var13 == var6) {
                        var1.setColor(Colors.selectionColor);
                        var1.drawRect(var14 - 1, var8 - 1, var9 + 1, var10 + 1);
                     }
                  }
               }

               return var15;
            }
         } else {
            return null;
         }
      }
   }

   static {
      // The third Command argument is its priority, which orders entries within each menu. The two
      // toggles get their labels later from the update methods.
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
      selectionHandler = new MenuHandler();
      imagesEnabled = true;
   }
}
