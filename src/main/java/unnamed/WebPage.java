/*
 * Runs the web section's start screen and the web request traffic for the session. getInstance
 * builds one shared screen, and the constructor registers it as the handler for WebPacket replies.
 * Every tab is a PageLoader kept in controllers, and refreshTabs mirrors the inactive ones into
 * openTabs and into rows under the tabs header. sendRequest sends a packet either as a POST
 * through DownloadWorker or through the session. storeValue receives the reply, finds the tab
 * registered for that request id and passes the data to it by packet type. Marker rows split the
 * item list into regions that are rebuilt separately: tabs, copied home-page bookmarks and loaded
 * hot links.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Start page of the web section: address entry, search with a server-supplied engine list, a list
 * of open tabs and a copy of the bookmarks marked for the home page. Each tab is a PageLoader; this class also
 * encodes and decodes the WebPacket protocol for the session.
 */
public final class WebPage extends MessageListScreen implements AppComponent, PayloadCodec, PageLoadListener
{
	/**
	 * Indexed by imageQualityIdx, so the stored default index 1 selects 85.
	 */
	public static final byte[] imageQualityValues;
	/**
	 * True only when the stored WEB_SHOW_IMAGES value is exactly "1". With nothing stored, the app
	 * property WebImages is used, and then "1".
	 */
	public static boolean showImages;
	/**
	 * Byte.parseByte throws NumberFormatException on a non-numeric stored value, and that aborts
	 * class initialisation.
	 */
	public static int imageQualityIdx;
	public static boolean openInTab;
	public static boolean kioskMode;
	public static String homepage;
	public static WebPage instance;

	static
	{
		imageQualityValues = new byte[] { 50, 85, 95 };
		WebPage.showImages = ConfigStore.loadWithDefault("WEB_SHOW_IMAGES", MORANGE.instance.getPropertyOrDefault("WebImages", "1")).equals("1");
		WebPage.imageQualityIdx = Byte.parseByte(ConfigStore.loadWithDefault("WEB_IMAGE_QUALITY_IDX", "1"));
		Integer.parseInt(ConfigStore.loadWithDefault("WEB_HISTORY_COUNT", "100"));
		Integer.parseInt(ConfigStore.loadWithDefault("WEB_CACHE_COUNT", "10"));
		WebPage.openInTab = ConfigStore.loadWithDefault("WEB_ALWAYS_OPEN_IN_TAB", "0").equals("1");
		// Both label updates run after the settings above are loaded.
		BrowserPage.updateImagesLabel();
		BrowserPage.updateOpenInTabLabel();
		// Assigning to a static field declared further down is legal by its simple name. That
		// declaration has no initializer, so it does not overwrite this value.
		WebPage.hotLinkCount = 0;
	}

	/**
	 * Set from the first int of the saved search-engine list and sent by requestHotLinks.
	 */
	public static int hotLinkCount;	
	private MORANGE midlet;
	/**
	 * Every PageLoader made by newController, in creation order. Its monitor guards changes, and
	 * the moveController direction depends on this order.
	 */
	public Vector controllers;
	/**
	 * The subset of controllers whose active flag is false, rebuilt by refreshTabs.
	 * removeController uses its order to pick the neighbouring tab.
	 */
	public Vector openTabs;
	/**
	 * URL prefixes parallel to the choices of searchEngines; they are only set when a parsed list
	 * has at least one engine.
	 */
	private String[] searchTerms;
	private TextItem addressField;
	private TextItem searchField;
	private ChoiceItem searchEngines;
	/**
	 * The rows between this and openedTabsFooter are the tab entries. Both stay hidden until
	 * refreshTabs finds a tab.
	 */
	private ListRow openedTabsHeader;
	/**
	 * The hot-link items placed by onPageLoaded sit between this separator and bookmarksFooter.
	 */
	private SeparatorItem bookmarksHeader;
	private ListRow openedTabsFooter;
	private SeparatorItem bookmarksFooter;
	/**
	 * The copied home-page bookmarks sit between this row and historyFooter.
	 */
	private ListRow bookmarksLabel;
	private ListRow historyFooter;
	private Command historyCommand;
	private Command bookmarksCommand;
	private Command enterAddressCommand;
	private Command separatorCommand;
	/**
	 * Read and cleared once by onShow, which refreshes that tab instead of opening the homepage.
	 */
	public PageLoader pendingController;
	/**
	 * The handle returned by WebService.loadWith; it is passed back into each later loadWith call.
	 */
	private Object hotLinksRequest;	
	/**
	 * Maps request id to PageLoader. registerPage fills it and takePage empties it when the reply
	 * arrives.
	 */
	private Hashtable pendingPages;

	public WebPage()
	{
		super(Localizer.translate("Web"), null, false);

		this.controllers = new Vector();
		this.openTabs = new Vector();
		this.pendingPages = new Hashtable();
		midlet = MORANGE.instance;
		// Item building is wrapped in setSuspended(false) and setSuspended(true), the same pattern
		// used in refreshTabs and onPageLoaded.
		setSuspended(false);
		// These four commands get priorities one to four above closeCommand's, in this order.
		this.enterAddressCommand = new Command(Localizer.translate("Enter address"), 1, BrowserPage.closeCommand.getPriority() + 1);
		this.bookmarksCommand = new Command(Localizer.translate("Bookmarks"), 1, BrowserPage.closeCommand.getPriority() + 2);
		this.historyCommand = new Command(Localizer.translate("History"), 1, BrowserPage.closeCommand.getPriority() + 3);
		this.separatorCommand = new Command("-", 1, BrowserPage.closeCommand.getPriority() + 4);
		WebPage.homepage = midlet.getAppProperty("WebHomepage");
		WebPage.kioskMode = midlet.getPropertyOrDefault("WebKioskMode", "0").equals("1");
		// From here on, readValue and storeValue receive this protocol's packets until
		// releaseInstance removes the handler.
		MORANGE.instance.session.dispatcher.addHandler(WebPacket.PROTOCOL_ID, this);
		((ListRow)addItem(new ListRow(this, Localizer.translate("Input address or search"), -1, true, (byte) 1))).setIconEnabled(true);
		// The address field is always created but only added outside kiosk mode.
		this.addressField = new TextItem(this, "", Localizer.translate("Enter a URL"), "http://", 4000, 4, false, -1);
		if(!WebPage.kioskMode)
			addItem(addressField);
		this.searchField = (TextItem)addItem(new TextItem(this, "", Localizer.translate("Search"), "", 4000, 0, false, -1));
		// It starts with no choices. parseSearchEngines swaps in a filled ChoiceItem at the same
		// position.
		this.searchEngines = (ChoiceItem)addItem(new ChoiceItem(this, "", Localizer.translate("Search"), null, null, -1));
		addItem(new ListRow(this, "", -1, true, (byte) 2));
		this.openedTabsHeader = (ListRow)addItem(new ListRow(this, Localizer.translate("Opened Tabs"), -1, true, (byte) 1));
		this.openedTabsFooter = (ListRow)addItem(new ListRow(this, "", -1, true, (byte) 2));
		this.openedTabsHeader.setVisible(false);
		this.openedTabsFooter.setVisible(false);
		this.bookmarksLabel = (ListRow)addItem(new ListRow(this, Localizer.translate("Bookmarks"), -1, true, (byte) 1));
		this.historyFooter = (ListRow)addItem(new ListRow(this, "", -1, true, (byte) 2));
		this.bookmarksHeader = addSeparator();
		this.bookmarksHeader.setVisible(false);
		this.bookmarksFooter = addSeparator();
		this.bookmarksFooter.setVisible(false);
		// Pairs with WebService.releaseInstance in releaseInstance.
		WebService.getInstance();
		SettingsScreen.getInstance().addLink(this, this.getTitle());
		setSuspended(true);
	}

	/**
	 * Unhooks the shared screen and returns it, or returns null if none exists. The next
	 * getInstance then builds a new one.
	 */
	public static AppComponent releaseInstance()
	{
		AppComponent released;
		if (instance == null)
			released = null;
		else
		{
			instance.midlet.session.dispatcher.removeHandler(WebPacket.PROTOCOL_ID, instance);
			SettingsScreen.getInstance().removeLink(instance);
			WebService.releaseInstance();
			released = instance;
			instance = null;
		}
		return released;
	}

	/**
	 * Synchronized on the class, so two concurrent first calls still create only one screen.
	 */
	public static synchronized WebPage getInstance()
	{
		if (instance == null)
			instance = new WebPage();		
		return instance;
	}

	public final void onShow()
	{
		super.onShow();
		// The pending tab is cleared before the refresh, so a later show does not refresh it
		// again.
		PageLoader pl = pendingController;
		pendingController = null;
		if (pl != null)
			pl.refreshPage();
		else if (!StringUtil.isEmpty(WebPage.homepage) && controllers.isEmpty())
			this.openUrl(WebPage.homepage, true);
	}

	/**
	 * The direction is 1 when newController sits after pl in controllers and 2 otherwise. When
	 * removeController calls this, pl is already removed, so indexOf returns -1 and the direction
	 * is always 1.
	 */
	public final void moveController(PageLoader pl, PageLoader newController)
	{
		if (pl == newController)
			return;
		synchronized(controllers)
		{
			int index;

			if ((index = controllers.indexOf(newController)) >= 0)
				swapControllers(pl, index, (index > controllers.indexOf(pl)) ? 1 : 2);
		}
	}

	// Switches from the given controller's page to the page of the controller at index (wrapping around)
	private void swapControllers(PageLoader pl, int index, int direction)
	{
		synchronized(controllers)
		{
			// A tab being closed is already out of the list, so one other tab is enough to switch to.
			// Out-of-range indices wrap: -1 goes
			// to the last tab and size goes to 0.
			if (controllers.size() > 0 && pl != null)
			{
				if (index < 0)
					index = controllers.size() - 1;
				if (index >= controllers.size())
					index = 0;
				PageLoader pageController = (PageLoader)controllers.elementAt(index);
				BrowserPage currentPage;
				BrowserPage newPage;
				// The switch is skipped when both loaders share a page. Otherwise the old page
				// hands over to the new one, the old loader saves its scroll position and the new
				// one reloads.
				if ((newPage = pageController.currentPage) != (currentPage = pl.currentPage))
				{
					currentPage.transferTo(newPage, direction);
					pl.saveScroll();
					pageController.reload();
				}
			}
		}
	}

	/**
	 * Takes the tab locks in refreshTabs' order (items, openTabs, controllers); the tabs
	 * menu, which reads openTabs under its own lock, is rebuilt after they are released.
	 */
	public final void closeController(PageLoader pl)
	{
		synchronized (items)
		{
			synchronized (openTabs)
			{
				removeController(pl);
			}
		}
		// The menu is rebuilt outside the tab locks, because it takes openTabs' lock itself.
		BrowserPage.refreshTabsMenu();
	}

	/**
	 * With no controllers this does nothing, and pl is not stopped. Otherwise pl leaves both
	 * vectors and the screen may switch to a neighbouring tab.
	 */
	private void removeController(PageLoader pl)
	{
		synchronized(controllers)
		{
			if (controllers.size() > 0)
			{
				setSuspended(false);
				if (pl != null)
				{
					PageLoader pageController = null;
					int indexOf = openTabs.indexOf(pl);
					controllers.removeElement(pl);
					openTabs.removeElement(pl);
					// The neighbour is the tab now at pl's old index, or the last tab. For
					// example, closing C in [A,B,C] gives min(1,2)=1, which is B; closing A gives
					// index 0, which is B.
					if (indexOf >= 0 && openTabs.size() > 0)
						pageController = (PageLoader) openTabs.elementAt(Math.min(openTabs.size() - 1, indexOf));
					// There is no switch when pl's page is not on screen or cannot show tabs. Then
					// stop(true) is called instead of a transfer.
					if (!pl.currentPage.isCurrent() || !pl.currentPage.canShowTabs() || pageController == pl)
						pageController = null;
					pl.stop(pageController == null);
					if (pageController != null)
						moveController(pl, pageController);
				}
				// The rows are rebuilt only while this screen is showing; onResume rebuilds them
				// on return.
				if (Screen.navigator.activeScreen == this)
					refreshTabs();
				setSuspended(true);
			}
		}
	}

	public final PageLoader newController(boolean show)
	{
		final PageLoader pageLoader = new PageLoader();

		synchronized(openTabs)
		{
			// A loader already active at construction goes only into controllers and gets no tab
			// row.
			if (!pageLoader.active)
				openTabs.addElement(pageLoader);
		}
		synchronized(controllers)
		{
			controllers.addElement(pageLoader);
		}
		// When the new tab is not shown, the new-tab icon appears on the current browser page and is
		// cleared by a timer after 1.5 seconds.
		if (show)
			Screen.navigator.showScreen(pageLoader.currentPage, 1);
		else if (navigator.activeScreen instanceof BrowserPage)
		{
			BrowserPage.showNewTabIcon = true;
			navigator.repaint();
			final TimerTask timerTask = new TimerTask()
			{
				public final void run()
				{
					BrowserPage.showNewTabIcon = false;
					Screen.navigator.repaint();
				}
			};
			midlet.timer.schedule(timerTask, 1500L);
		}
		return pageLoader;
	}

	/**
	 * b is passed to newController as show, so true switches the display to the new tab's page.
	 */
	public final void openUrl(final String url, final boolean b)
	{
		newController(b).loadUrl(null, url, 0, null);
	}

	// Inserts copies of the bookmarks marked for the home page starting at index; a negative maxCount copies all of them
	private void copyItems(Vector bookmarks, int index, final int maxCount)
	{
		synchronized (this.items)
		{
			waitForUnlock();
			// maxCount caps how many marked bookmarks are copied; unmarked ones are skipped and do not
			// count toward the cap.
			for (int copied = 0, i = 0; i < bookmarks.size() && (maxCount < 0 || copied < maxCount); ++i)
			{
				final WebBookmark bookmark;
				if ((bookmark = (WebBookmark) bookmarks.elementAt(i)).onHomePage)
				{
					// The copy keeps the bookmark's index and takes its data. It is parented to
					// this screen, so the original stays in BookmarksScreen's list.
					final WebBookmark webBookmark = new WebBookmark(bookmark.index);
					final ViewItem viewItem = webBookmark;
					webBookmark.copyFrom(bookmark);
					viewItem.parent = this;
					insertItem(viewItem, index++);
					++copied;
				}
			}
		}
	}

	private void refreshBookmarks()
	{
		synchronized (this.items)
		{
			waitForUnlock();
			// The old copies are removed first, and then every marked bookmark is copied in from
			// the start of the region.
			final int n = this.items.indexOf(this.bookmarksLabel) + 1;
			removeRange(n, this.items.indexOf(this.historyFooter));
			final int size = this.items.size();
			copyItems(((MessageListScreen) BookmarksScreen.getInstance()).items, n, -1);
			// The label and the footer are shown only if the size grew, which means at least one
			// bookmark was copied.
			this.bookmarksLabel.setVisible(this.items.size() != size);
			this.historyFooter.setVisible(this.items.size() != size);
		}
	}

	public final void refreshTabs()
	{
		setSuspended(false);
		synchronized (items)
		{
			waitForUnlock();
			int index;

			// The tab rows are rebuilt from scratch each time, between the header and footer
			// markers.
			index = items.indexOf(openedTabsHeader) + 1;
			removeRange(index, items.indexOf(openedTabsFooter));

			// Locks are taken in the order items, openTabs, controllers. Other code that
			// needs more than one of them should take them in the same order.
			synchronized (openTabs)
			{
				openTabs.removeAllElements();
				synchronized (controllers)
				{
					boolean hasTabs = false;
					for (int i = 0; i < controllers.size(); ++i)
					{
						final PageLoader pageController;
						if (!(pageController = (PageLoader)controllers.elementAt(i)).active)
						{
							openTabs.addElement(pageController);
							// Each row carries its loader as data and the label "URLController";
							// handleItemAction, populateCommands and handleCommand rely on both.
							insertItem(new Body(this, pageController.currentPage.getIcon(), 0), index++).setData(pageController).setLabel("URLController").setRawText(pageController.currentPage.getTitle());
							hasTabs = true;
						}
					}

					openedTabsHeader.setVisible(hasTabs);
					openedTabsFooter.setVisible(hasTabs);
				}
			}
		}
		setSuspended(true);
	}

	public final void onResume()
	{
		super.onResume();
		setSuspended(false);
		refreshTabs();
		refreshBookmarks();
		setSuspended(true);
	}

	public final void onItemSelected(final ViewItem viewItem)
	{
		if (viewItem == addressField)
		{
			String url;
			if (!StringUtil.startsWith(url = addressField.getValue(), "http"))
				url = "http://" + url;

			openUrl(url, true);
		}
		else if (viewItem == searchField)
		{
			String searchUrl = CommonUtils.getStringAt(searchTerms, searchEngines.selectedIndex);
			String encoding = "UTF-8";

			if (StringUtil.isEmpty(searchUrl))
				return;

			// ":<encoding>:<url>" selects the encoding of the search query
			if (searchUrl.startsWith(":"))
			{
				int colon;
				// For ":X:Y", X becomes the encoding and Y the URL prefix that the encoded query
				// is appended to.
				encoding = searchUrl.substring(1, colon = searchUrl.indexOf(':', 1));
				searchUrl = searchUrl.substring(colon + 1);
			}
			openUrl(searchUrl + StringUtil.urlEncode(searchField.getValue(), encoding), true);
		}
	}

	/**
	 * Bookmark copies are played through BookmarksScreen, and tab rows refresh their loader.
	 * Everything else goes to the superclass.
	 */
	public final boolean handleItemAction(final ViewItem viewItem)
	{
		boolean handled;
		if (viewItem instanceof WebBookmark)
		{
			BookmarksScreen.getInstance().playBookmark((WebBookmark) viewItem);
			handled = true;
		}
		else
		{
			if (!(viewItem.data instanceof PageLoader))
				return super.handleItemAction(viewItem);

			((PageLoader)viewItem.data).refreshPage();
			handled = true;
		}
		return handled;
	}

	public final void requestHotLinks()
	{
		final Vector request;
		(request = new Vector()).addElement(new Integer((searchEngines.choices.length == 0) ? 0 : WebPage.hotLinkCount));
		getInstance();
		// Sends hotLinkCount, or 0 while no engine choices are loaded.
		sendRequest(null, (byte)7, request, CommonUtils.nextUniqueId(), 0, null);
	}

	private void loadSearchEngines()
	{
		parseSearchEngines(RecordStorage.load("WSE"));
	}

	private void parseSearchEngines(final byte[] data)
	{
		if (data == null || data.length == 0)
			return;
		try
		{
			final ByteArrayInputStream in;
			// The layout is an int hotLinkCount, then a one-byte engine count. Each engine follows
			// as a byte-prefixed field that is skipped, a short-prefixed URL, a byte-prefixed name
			// and int-prefixed icon bytes.
			WebPage.hotLinkCount = CommonUtils.readInt(in = new ByteArrayInputStream(data));
			// At end of stream read() returns -1, so the array allocation throws and the error is
			// logged. hotLinkCount has already been updated by then.
			final int count = in.read();
			final String[] urls = new String[count];
			final String[] names = new String[count];
			final Image[] icons = new Image[count];
			for (int i = 0; i < count; ++i)
			{
				CommonUtils.readBytePrefixedBytes(in);
				urls[i] = StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(in));
				names[i] = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in));
				icons[i] = ImageLoader.loadImage(CommonUtils.readIntPrefixedBytes(in));
			}
			// A count of 0 keeps the current engines and search URLs.
			if (count > 0)
			{
				final ChoiceItem searchEngines = new ChoiceItem(this, "", Localizer.translate("Search"), names, icons, 0);
				super.replaceItem(this.searchEngines, searchEngines);
				this.searchEngines = searchEngines;
				this.searchTerms = urls;
			}
		}
		catch (Exception ex)
		{
			MORANGE.instance.logger.log("WBSEFB: " + ex);
		}
	}

	public final void updateHotLinks(boolean refresh)
	{
		hotLinksRequest = WebService.getInstance().loadWith(hotLinksRequest, "moweb:GetHotLinks", this, refresh);
	}

	public final void stop()
	{
		requestHotLinks();
		// Passes true when no hot-link items sit between the two separators, that is, when the
		// header's next index is the footer.
		updateHotLinks(items.indexOf(bookmarksHeader) + 1 == items.indexOf(bookmarksFooter));
	}

	public final void onPageLoaded(MessageListScreen messageListScreen)
	{
		final Vector items;
		if ((items = messageListScreen.items).isEmpty())
			return;
		// The focus index is saved before the rebuild and restored through pendingSelectIndex
		// afterwards.
		final int focusIndex = super.focusIndex;
		setSuspended(false);
		synchronized (this.items)
		{
			// An empty load returned earlier, so the previous hot links stay. Otherwise they are
			// replaced by the loaded screen's items.
			removeRange(this.items.indexOf(bookmarksHeader) + 1, this.items.indexOf(bookmarksFooter));
			int index = this.items.indexOf(bookmarksFooter);
			synchronized ((items))
			{
				for (int i = 0; i < items.size(); ++i)
				{
					final ViewItem viewItem;
					(viewItem = (ViewItem) items.elementAt(i)).parent = this;
					// The items are inserted without copying and reparented to this screen.
					this.items.insertElementAt(viewItem, index++);
				}
			}
		}
		super.pendingSelectIndex = focusIndex;
		setSuspended(true);
	}

	public final void onImagesApplied()
	{}

	public final void setUser(String url)
	{
		// Drops all tabs and pending replies, then reopens bookmarks, history and the kept cache
		// under the given string.
		controllers.removeAllElements();
		openTabs.removeAllElements();
		pendingPages.clear();
		BookmarksScreen.getInstance().clearItems();
		BookmarksScreen.getInstance().setStore(new StoreRef(WebBookmark.getStoreName(), url));
		HistoryScreen.getInstance().clearItems();
		HistoryScreen.getInstance().setStore(new StoreRef(WebHistoryItem.getStoreName(), url));
		KeptCache.getInstance().open(url);
	}

	public final void activate()
	{
		BookmarksScreen.getInstance().closeAll();
		HistoryScreen.getInstance().closeAll();
		KeptCache.getInstance().refresh();
		Vector entries = KeptCache.getInstance().entries;
		synchronized(entries)
		{
			// Every kept entry's URL is stamped with the current time in seconds.
			for (int i = 0; i < entries.size(); ++i)
				PageLoader.expiries.put(((KeptCacheEntry) entries.elementAt(i)).key, new Integer((int) (System.currentTimeMillis() / 1000L)));
		}
		// The saved engine list is shown right away. A type 7 reply in storeValue later saves and
		// re-parses a fresh one.
		loadSearchEngines();
		hotLinksRequest = WebService.getInstance().loadWith(hotLinksRequest, "moweb:GetHotLinks", this);
	}

	public final String getTitle()
	{
		return Localizer.translate("Web");
	}

	public final void open()
	{
		new WebSettingsScreen().onShow();
	}

	public final void populateCommands(Vector commands)
	{
		super.populateCommands(commands);
		addCommandSorted(commands, enterAddressCommand);
		addCommandSorted(commands, bookmarksCommand);
		addCommandSorted(commands, historyCommand);
		addCommandSorted(commands, separatorCommand);
		addCommandSorted(commands, BrowserPage.imagesToggle);
		addCommandSorted(commands, BrowserPage.openInTabToggle);
		ViewItem viewItem;
		// Close is offered only when the focused row is a tab row.
		if ((viewItem = super.getFocusedItem()) != null && "URLController".equals(viewItem.label))
			addCommandSorted(commands, BrowserPage.closeCommand);
	}

	public final boolean handleCommand(Command command)
	{
		boolean handled;
		if (command == this.enterAddressCommand)
		{
			// notifyChanged on the address field is how the enter-address command acts.
			this.addressField.notifyChanged();
			handled = true;
		}
		else if (command == this.bookmarksCommand)
		{
			BookmarksScreen.getInstance().onShow();
			handled = true;
		}
		else if (command == this.historyCommand)
		{
			HistoryScreen.getInstance().onShow();
			handled = true;
		}
		else if (command == BrowserPage.imagesToggle)
		{
			// Each toggle is followed by a label update, so the menu text matches the new setting.
			BrowserPage.toggleImages();
			BrowserPage.updateImagesLabel();
			handled = true;
		}
		else if (command == BrowserPage.openInTabToggle)
		{
			BrowserPage.toggleOpenInTab();
			BrowserPage.updateOpenInTabLabel();
			handled = true;
		}
		else if (command == BrowserPage.closeCommand)
		{
			final ViewItem focusedItem;
			if ((focusedItem = getFocusedItem()) != null && focusedItem.data instanceof PageLoader)
				closeController((PageLoader) focusedItem.data);
			handled = true;
		}
		else
			handled = false;
		return handled;
	}

	public final void onHide()
	{
		hideSuper();
	}

	public final void pause()
	{
	}

	public static void sendRequest(final String url, final byte type, final Vector request, final String requestId, final int flags, final Object attachment)
	{
		final long currentTimeMillis = System.currentTimeMillis();
		final Message message = new WebPacket().withItems(type, request);
		// When the connection type is not 2 and bsuCode is set, the request goes out as a POST to
		// bsuCode through DownloadWorker. Otherwise it goes through the session.
		if (MORANGE.instance.session.getConnectionType() != 2 && !StringUtil.isEmpty(MORANGE.instance.bsuCode))
		{
			// Here type 3 cancels the queued download whose id is the request's first element.
			if (type == 3)
				DownloadWorker.cancel((String) request.firstElement());
			else
			{
				final String sessionKey;
				// With an empty cookie nothing is sent on this path, but the request is still
				// logged below.
				if (!StringUtil.isEmpty(sessionKey = MORANGE.instance.session.cookie))
				{
					// The attachment is stored under requestId so storeValue can take it back with
					// the reply.
					MORANGE.instance.session.putAttachment(requestId, attachment);
					try
					{
						final Hashtable hashtable;
						(hashtable = new Hashtable()).put("mrgkie", sessionKey);
						final Envelope envelope;
						(envelope = new Envelope()).setString((byte) 0, requestId);
						// The envelope carries the request id and protocol id, with the packet
						// chained through next; the cookie travels as the "mrgkie" header.
						envelope.setInt((byte) 0, WebPacket.PROTOCOL_ID);
						envelope.next = message;
						DownloadWorker.enqueue(new DownloadRequest(null, requestId, null, MORANGE.instance.bsuCode, "POST", hashtable, new LengthPrefixedBody(envelope.toBytes()), null));
					}
					catch (Exception ex)
					{
						MORANGE.instance.logger.log("WS: " + ex);
						// On failure the method returns here, so the request is not logged.
						return;
					}
				}
			}
		}
		else
		{
			// On the session path, type 3 releases the busy state. A request with an id takes it,
			// and storeValue releases it when bsuCode is empty.
			if (type == 3)
				MORANGE.instance.session.releaseBusy();
			else if (!StringUtil.isEmpty(requestId))
				MORANGE.instance.session.acquireBusy();
			MORANGE.instance.session.sendRequest(requestId, WebPacket.PROTOCOL_ID, flags, message, attachment);
		}
		// Every request except a cancel is also logged on channel 42 as [id, type, url, start time].
		if (type != 3)
		{
			final Vector record;
			(record = new Vector()).addElement(requestId);
			record.addElement(new Byte(type));
			record.addElement(url);
			// The start time was read before sending, and storeValue logs the matching end time as
			// a type 2 record.
			record.addElement(new Long(currentTimeMillis));
			MORANGE.instance.session.sendRequest(null, 42, flags, new RequestLogPacket().withItems((byte)1, record), null);
		}
	}

	public final void registerPage(String requestId, PageLoader controller)
	{
		synchronized (this.pendingPages)
		{
			// A second registration under the same id replaces the first loader.
			this.pendingPages.put(requestId, controller);
		}
	}

	public final Object takePage(final String requestId)
	{
		if (StringUtil.isEmpty(requestId))
			return null;
		Object page;
		synchronized (this.pendingPages)
		{
			// Removing the entry means each reply claims its loader once; an unknown id gives
			// null.
			page = this.pendingPages.remove(requestId);
		}
		return page;
	}

	public final Message readValue(int protocolId, InputStream in) throws IOException
	{
		if (protocolId == WebPacket.PROTOCOL_ID)
			return new WebPacket().readFrom(in);
		return null;
	}

	public final void storeValue(String requestId, Message message)
	{
		// This mirrors the acquireBusy in sendRequest, which applies only on the session path when
		// a request id exists.
		if (StringUtil.isEmpty(MORANGE.instance.bsuCode) && !StringUtil.isEmpty(requestId))
			MORANGE.instance.session.releaseBusy();

		// Replies that fail checkOperationResult are dropped before the loader is claimed.
		if (!CommonUtils.checkOperationResult(message, navigator.activeScreen))
			return;
		try
		{
			final Message packet = (WebPacket) message;
			PageLoader pageController;
			Vector record;
			// The loader is claimed before the switch, so a reply with no handler still removes
			// its entry.
			pageController = (PageLoader)(takePage(requestId));
			(record = new Vector()).addElement(requestId);
			record.addElement(new Long(System.currentTimeMillis()));
			MORANGE.instance.session.sendRequest(null, 42, 1, new RequestLogPacket().withItems((byte) 2, record), null);
			switch (packet.type)
			{
				case 5:
					if (pageController != null)
						pageController.onImageLoaded(packet.extras, (ImageDialog) midlet.session.takeAttachment(requestId));
					break;

				case 7:
					final byte[] dataBytes = (byte[])packet.extras.firstElement();
					// The raw bytes are saved under "WSE", so loadSearchEngines can parse them on
					// the next activate.
					RecordStorage.save("WSE", dataBytes);
					parseSearchEngines(dataBytes);
					break;

				case 9:
					if (pageController != null)
						pageController.onDataLoaded(packet.extras, (BrowserPage) midlet.session.takeAttachment(requestId));
					break;

				case 10:
					if (pageController != null)
						pageController.onAudioLoaded(packet.extras, (Screen) midlet.session.takeAttachment(requestId));
					break;

				case 1: case 2:
					if (pageController != null)
						pageController.onDataReceived(requestId, (byte[])packet.extras.firstElement(), (BrowserPage) midlet.session.takeAttachment(requestId));
					break;
					
				default:
					return;
			}
		}
		catch (Exception ex)
		{
			MORANGE.instance.logger.log("ProcessWeb: " + ex);
		}
	}
}
