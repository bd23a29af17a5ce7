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
 * of open tabs and a copy of the flagged bookmarks. Each tab is a PageLoader; this class also
 * encodes and decodes the PacketData protocol for the session.
 */
public final class WebPage extends MessageListScreen implements TabListener, PayloadCodec, ListCallback
{
	public static final byte[] keyBytes;
	public static boolean showImages;
	public static int imageQualityIdx;
	public static boolean openInTab;
	public static boolean kioskMode;
	public static String homepage;
	public static WebPage instance;

	/**
	 * Settings are read once, when the class loads. The history and cache counts are parsed but
	 * their values are dropped, so a non-numeric stored value still throws here.
	 */
	static
	{
		keyBytes = new byte[] { 50, 85, 95 };
		WebPage.showImages = ConfigStore.loadWithDefault("WEB_SHOW_IMAGES", MORANGE.instance.getPropertyOrDefault("WebImages", "1")).equals("1");
		WebPage.imageQualityIdx = Byte.parseByte(ConfigStore.loadWithDefault("WEB_IMAGE_QUALITY_IDX", "1"));
		Integer.parseInt(ConfigStore.loadWithDefault("WEB_HISTORY_COUNT", "100"));
		Integer.parseInt(ConfigStore.loadWithDefault("WEB_CACHE_COUNT", "10"));
		WebPage.openInTab = ConfigStore.loadWithDefault("WEB_ALWAYS_OPEN_IN_TAB", "0").equals("1");
		BrowserPage.updateImagesLabel();
		BrowserPage.updateOpenInTabLabel();
		// Zero means no search engine list is cached yet; parseSearchEngines overwrites it with
		// the count read from the stored or received record.
		WebPage.hotLinkCount = 0;
	}

	/**
	 * Sent back to the server by requestHotLinks once search engines are known.
	 */
	public static int hotLinkCount;	
	private MORANGE settings;
	/**
	 * Every tab, in the order the user switches through them. Lock this Vector before iterating or
	 * indexing it.
	 */
	public Vector controllers;
	/**
	 * The tabs whose active flag is false, in the same order as the "Opened Tabs" rows, so a row's
	 * position equals its index here.
	 */
	public Vector activeControllers;
	private String[] searchTerms;
	private TextItem addressField;
	private TextItem searchField;
	private ChoiceItem searchEngines;
	private ListRow openedTabsHeader;
	private SeparatorItem bookmarksHeader;
	private ListRow openedTabsFooter;
	private SeparatorItem bookmarksFooter;
	private ListRow bookmarksLabel;
	private ListRow historyFooter;
	private Command historyCommand;
	private Command bookmarksCommand;
	private Command enterAddressCommand;
	private Command separatorCommand;
	public PageLoader pendingController;
	private Object hotLinksRequest;	
	/**
	 * Maps a request id to the tab that is waiting for its reply; each entry is removed on its
	 * first lookup.
	 */
	private Hashtable pendingPages;

	public WebPage()
	{
		super(Localizer.translate("Web"), null, false);

		this.controllers = new Vector();
		this.activeControllers = new Vector();
		this.pendingPages = new Hashtable();
		settings = MORANGE.instance;
		// Redraw stays off while the whole item list is built, and is turned back on at the end.
		setSuspended(false);
		this.enterAddressCommand = new Command(Localizer.translate("Enter address"), 1, BrowserPage.closeCommand.getPriority() + 1);
		this.bookmarksCommand = new Command(Localizer.translate("Bookmarks"), 1, BrowserPage.closeCommand.getPriority() + 2);
		this.historyCommand = new Command(Localizer.translate("History"), 1, BrowserPage.closeCommand.getPriority() + 3);
		this.separatorCommand = new Command("-", 1, BrowserPage.closeCommand.getPriority() + 4);
		WebPage.homepage = settings.getAppProperty("WebHomepage");
		WebPage.kioskMode = settings.getPropertyOrDefault("WebKioskMode", "0").equals("1");
		MORANGE.instance.session.dispatcher.addHandler(PacketData.PROTOCOL_ID, this);
		((ListRow)addItem(new ListRow(this, Localizer.translate("Input address or search"), -1, true, (byte) 1))).setIconEnabled(true);
		this.addressField = new TextItem(this, "", Localizer.translate("Enter a URL"), "http://", 4000, 4, false, -1);
		// In kiosk mode the address field is created but never added, so no URL can be typed in.
		if(!WebPage.kioskMode)
			addItem(addressField);
		this.searchField = (TextItem)addItem(new TextItem(this, "", Localizer.translate("Search"), "", 4000, 0, false, -1));
		this.searchEngines = (ChoiceItem)addItem(new ChoiceItem(this, "", Localizer.translate("Search"), null, null, -1));
		addItem(new ListRow(this, "", -1, true, (byte) 2));
		this.openedTabsHeader = (ListRow)addItem(new ListRow(this, Localizer.translate("Opened Tabs"), -1, true, (byte) 1));
		this.openedTabsFooter = (ListRow)addItem(new ListRow(this, "", -1, true, (byte) 2));
		// Tab and bookmark sections start hidden; refreshTabs and refreshBookmarks show them only
		// when they have rows.
		this.openedTabsHeader.setVisible(false);
		this.openedTabsFooter.setVisible(false);
		this.bookmarksLabel = (ListRow)addItem(new ListRow(this, Localizer.translate("Bookmarks"), -1, true, (byte) 1));
		this.historyFooter = (ListRow)addItem(new ListRow(this, "", -1, true, (byte) 2));
		this.bookmarksHeader = addSeparator();
		this.bookmarksHeader.setVisible(false);
		this.bookmarksFooter = addSeparator();
		this.bookmarksFooter.setVisible(false);
		WebService.getInstance();
		SettingsScreen.getInstance().addLink(this, this.getTitle());
		setSuspended(true);
	}

	/**
	 * Undoes the registrations made by the constructor and clears the singleton. Returns the old
	 * instance, or null if none existed.
	 */
	public static TabListener releaseInstance()
	{
		TabListener wp;
		if (instance == null)
			wp = null;
		else
		{
			instance.settings.session.dispatcher.removeHandler(PacketData.PROTOCOL_ID, instance);
			SettingsScreen.getInstance().removeLink(instance);
			WebService.releaseInstance();
			wp = instance;
			instance = null;
		}
		return wp;
	}

	public static synchronized WebPage getInstance()
	{
		if (instance == null)
			instance = new WebPage();		
		return instance;
	}

	public final void onShow()
	{
		super.onShow();
		// The pending tab is taken and cleared before use, so a later onShow does not refresh it a
		// second time.
		PageLoader pl = pendingController;
		pendingController = null;
		if (pl != null)
			pl.refreshPage();
		else if (!StringUtil.isEmpty(WebPage.homepage) && controllers.isEmpty())
			this.openUrl(WebPage.homepage, true);
	}

	public final void moveController(PageLoader pl, PageLoader newController)
	{
		if (pl == newController)
			return;
		Vector vector = controllers;
		synchronized(vector)
		{
			int index;

			// Direction 1 when the target comes after the current tab in the list, otherwise 2. A
			// target that is not in the list is ignored.
			if ((index = controllers.indexOf(newController)) >= 0)
				swapControllers(pl, index, (index > controllers.indexOf(pl)) ? 1 : 2);
		}
	}

	// Switches from the given controller's page to the page of the controller at index (wrapping around)
	private void swapControllers(PageLoader pl, int index, int n)
	{
		final Vector vector = controllers;
		synchronized(vector)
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
				PageLoader pageController;
				pageController = (PageLoader)controllers.elementAt(index);
				BrowserPage currentPage;
				BrowserPage newPage;
				// Tabs that already share one page object need no transition.
				if ((newPage = pageController.currentPage) != (currentPage = pl.currentPage))
				{
					currentPage.transferTo(newPage, n);
					pl.saveScroll();
					pageController.reload2();
				}
			}
		}
	}

	/**
	 * Takes the tab locks in refreshTabs' order (items, activeControllers, controllers); the tabs
	 * menu, which reads activeControllers under its own lock, is rebuilt after they are released.
	 */
	public final void closeController(PageLoader pl)
	{
		synchronized (items)
		{
			synchronized (activeControllers)
			{
				removeController(pl);
			}
		}
		BrowserPage.refreshTabsMenu();
	}

	private void removeController(PageLoader pl)
	{
		final Vector vector = controllers;
		synchronized(vector)
		{
			if (controllers.size() > 0)
			{
				setSuspended(false);
				if (pl != null)
				{
					PageLoader pageController = null;
					// Record the position before removal, so focus moves to the tab that slides
					// into that place, or to the new last tab.
					int indexOf = activeControllers.indexOf(pl);
					controllers.removeElement(pl);
					activeControllers.removeElement(pl);
					if (indexOf >= 0 && activeControllers.size() > 0)
						pageController = (PageLoader) activeControllers.elementAt(Math.min(activeControllers.size() - 1, indexOf));
					// Focus moves to a neighbour only when this tab's page is on screen and can
					// show tabs; otherwise stop() is told that no neighbour takes over.
					if (!pl.currentPage.isCurrent() || !pl.currentPage.canShowTabs() || pageController == pl)
						pageController = null;
					pl.stop(pageController == null);
					if (pageController != null)
						moveController(pl, pageController);
				}
				if (Screen.navigator.activeScreen == this)
					refreshTabs();
				setSuspended(true);
			}
		}
	}

	public final PageLoader newController(boolean b)
	{
		final PageLoader pageLoader = new PageLoader();

		Vector vector;
		vector = activeControllers;
		synchronized(vector)
		{
			// Only inactive loaders are listed as tabs, matching the filter used in refreshTabs.
			if (!pageLoader.active)
				activeControllers.addElement(pageLoader);
		}
		vector = controllers;
		synchronized(vector)
		{
			controllers.addElement(pageLoader);
		}
		// When the new tab is not shown, a busy marker appears on the current browser page and is
		// cleared by a timer after 1.5 seconds.
		if (b)
			Screen.navigator.showScreen(pageLoader.currentPage, 1);
		else if (navigator.activeScreen instanceof BrowserPage)
		{
			BrowserPage.showBusy = true;
			navigator.repaint();
			final TimerTask timerTask = new TimerTask()
			{
				public final void run()
				{
					BrowserPage.showBusy = false;
					Screen.navigator.repaint();
				}
			};
			settings.timer.schedule(timerTask, 1500L);
		}
		return pageLoader;
	}

	public final void openUrl(final String url, final boolean b)
	{
		newController(b).loadUrl(null, url, 0, null);
	}

	// Inserts copies of the flagged bookmarks starting at index n; a negative n2 copies all of them
	private void copyItems(Vector vector, int n, final int n2)
	{
		synchronized (this.items)
		{
			waitForUnlock();
			// n2 caps how many flagged bookmarks are copied; unflagged ones are skipped and do not
			// count toward the cap.
			for (int n3 = 0, i = 0; i < vector.size() && (n2 < 0 || n3 < n2); ++i)
			{
				final WebBookmark bookmark;
				if ((bookmark = (WebBookmark) vector.elementAt(i)).flagged)
				{
					// Copies are inserted rather than the bookmarks themselves, so the bookmarks
					// screen keeps its own items and their parents.
					final WebBookmark webBookmark = new WebBookmark(bookmark.index);
					final ViewItem viewItem = webBookmark;
					webBookmark.copyFrom(bookmark);
					viewItem.parent = this;
					insertItem(viewItem, n++);
					++n3;
				}
			}
		}
	}

	private void refreshBookmarks()
	{
		final Vector items;
		synchronized ((items = this.items))
		{
			waitForUnlock();
			// Bookmark rows sit between bookmarksLabel and historyFooter. The old rows are removed
			// before the new copies are inserted.
			final int n = this.items.indexOf(this.bookmarksLabel) + 1;
			removeRange(n, this.items.indexOf(this.historyFooter));
			final int size = this.items.size();
			copyItems(((MessageListScreen) BookmarksScreen.getInstance()).items, n, -1);
			// The section is shown only when at least one copy was inserted.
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
			int j;

			// Tab rows sit between openedTabsHeader and openedTabsFooter and are rebuilt from
			// scratch each time.
			j = items.indexOf(openedTabsHeader) + 1;
			removeRange(j, items.indexOf(openedTabsFooter));

			// Locks are taken in the order items, activeControllers, controllers. Other code that
			// needs more than one of them should take them in the same order.
			synchronized (activeControllers)
			{
				activeControllers.removeAllElements();
				synchronized (controllers)
				{
					boolean b;
					b = false;
					for (int i = 0; i < controllers.size(); ++i)
					{
						final PageLoader pageController;
						if (!(pageController = (PageLoader)controllers.elementAt(i)).active)
						{
							activeControllers.addElement(pageController);
							// The "URLController" label is what populateCommands checks before it
							// offers the close command for the focused row.
							insertItem(new Body(this, pageController.currentPage.getIcon(), 0), j++).setData(pageController).setLabel("URLController").setRawText(pageController.currentPage.getTitle());
							b = true;
						}
					}

					openedTabsHeader.setVisible(b);
					openedTabsFooter.setVisible(b);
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
			String stringContent;
			if (!StringUtil.startsWith(stringContent = addressField.getText2(), "http"))
				stringContent = "http://" + stringContent;

			openUrl(stringContent, true);
		}
		else if (viewItem == searchField)
		{
			String stringAt = CommonUtils.getStringAt(searchTerms, searchEngines.selectedIndex);
			String s = "UTF-8";

			if (StringUtil.isEmpty(stringAt))
				return;

			// ":<encoding>:<url>" selects the encoding of the search query
			if (stringAt.startsWith(":"))
			{
				int n;
				s = stringAt.substring(1, n = stringAt.indexOf(':', 1));
				stringAt = stringAt.substring(n + 1);
			}
			openUrl(stringAt + StringUtil.urlEncode(searchField.getText2(), s), true);
		}
	}

	public final boolean handleItemAction(final ViewItem viewItem)
	{
		boolean b;
		if (viewItem instanceof WebBookmark)
		{
			BookmarksScreen.getInstance().playBookmark((WebBookmark) viewItem);
			b = true;
		}
		else
		{
			if (!(viewItem.data instanceof PageLoader))
				return super.handleItemAction(viewItem);

			((PageLoader)viewItem.data).refreshPage();
			b = true;
		}
		return b;
	}

	public final void requestHotLinks()
	{
		final Vector vector;
		(vector = new Vector()).addElement(new Integer((searchEngines.choices.length == 0) ? 0 : WebPage.hotLinkCount));
		getInstance();
		sendRequest(null, (byte)7, vector, CommonUtils.nextUniqueId(), 0, null);
	}

	private void loadSearchEngines()
	{
		parseSearchEngines(RecordStorage.load("WSE"));
	}

	private void parseSearchEngines(final byte[] array)
	{
		// Parsed format: an int hot-link count, one byte N, then N records. Each record holds an
		// unused byte-prefixed field, a short-prefixed search URL, a byte-prefixed name and an
		// int-prefixed icon.
		if (array == null || array.length == 0)
			return;
		try
		{
			final ByteArrayInputStream byteArrayInputStream;
			WebPage.hotLinkCount = CommonUtils.readInt(byteArrayInputStream = new ByteArrayInputStream(array));
			final int read = byteArrayInputStream.read();
			final String[] array2 = new String[read];
			final String[] array3 = new String[read];
			final Image[] array4 = new Image[read];
			for (int i = 0; i < read; ++i)
			{
				CommonUtils.readBytePrefixedBytes(byteArrayInputStream);
				array2[i] = StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(byteArrayInputStream));
				array3[i] = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(byteArrayInputStream));
				array4[i] = ImageLoader.loadImage(CommonUtils.readIntPrefixedBytes(byteArrayInputStream));
			}
			// An empty list leaves the current engine choice and its search terms as they are.
			if (read > 0)
			{
				final ChoiceItem searchEngines = new ChoiceItem(this, "", Localizer.translate("Search"), array3, array4, 0);
				super.replaceItem(this.searchEngines, searchEngines);
				this.searchEngines = searchEngines;
				this.searchTerms = array2;
			}
		}
		catch (Exception ex)
		{
			MORANGE.instance.logger.log("WBSEFB: " + ex);
		}
	}

	public final void updateHotLinks(boolean b)
	{
		hotLinksRequest = WebService.getInstance().loadWith(hotLinksRequest, "moweb:GetHotLinks", this, b);
	}

	public final void stop()
	{
		requestHotLinks();
		// Passes true when the bookmark range between the two separators is empty.
		updateHotLinks(items.indexOf(bookmarksHeader) + 1 == items.indexOf(bookmarksFooter));
	}

	public final void onSelect(MessageListScreen messageListScreen)
	{
		final Vector items;
		if ((items = messageListScreen.items).isEmpty())
			return;
		final int focusIndex = super.focusIndex;
		setSuspended(false);
		synchronized (this.items)
		{
			// Replaces the rows between the two hidden separators with the other screen's items,
			// which are moved here, not copied. Focus is then restored to the index it had before.
			removeRange(this.items.indexOf(bookmarksHeader) + 1, this.items.indexOf(bookmarksFooter));
			int n = this.items.indexOf(bookmarksFooter);
			synchronized ((items))
			{
				for (int i = 0; i < items.size(); ++i)
				{
					final ViewItem viewItem;
					(viewItem = (ViewItem) items.elementAt(i)).parent = this;
					this.items.insertElementAt(viewItem, n++);
				}
			}
		}
		super.pendingSelectIndex = focusIndex;
		setSuspended(true);
	}

	public final void onDismiss()
	{}

	public final void setUser(String url)
	{
		controllers.removeAllElements();
		activeControllers.removeAllElements();
		pendingPages.clear();
		BookmarksScreen.getInstance().clearItems();
		BookmarksScreen.getInstance().setStore(new StoreRef(WebBookmark.getStoreName(), url));
		HistoryScreen.getInstance().clearItems();
		HistoryScreen.getInstance().setStore(new StoreRef(WebHistoryItem.getStoreName(), url));
		EventBus.getInstance().open(url);
	}

	public final void activate()
	{
		BookmarksScreen.getInstance().closeAll();
		HistoryScreen.getInstance().closeAll();
		EventBus.getInstance().refresh();
		Vector vector;
		vector = EventBus.getInstance().entries;
		synchronized(vector)
		{
			// Every cached event key is stamped with the current time in seconds.
			for (int i = 0; i < vector.size(); ++i)
				PageLoader.expiries.put(((CacheEvent) vector.elementAt(i)).key, new Integer((int) (System.currentTimeMillis() / 1000L)));
		}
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

	public final void populateCommands(Vector vector)
	{
		super.populateCommands(vector);
		addCommandSorted(vector, enterAddressCommand);
		addCommandSorted(vector, bookmarksCommand);
		addCommandSorted(vector, historyCommand);
		addCommandSorted(vector, separatorCommand);
		addCommandSorted(vector, BrowserPage.imagesToggle);
		addCommandSorted(vector, BrowserPage.openInTabToggle);
		ViewItem viewItem;
		if ((viewItem = super.getFocusedItem()) != null && "URLController".equals(viewItem.label))
			addCommandSorted(vector, BrowserPage.closeCommand);
	}

	public final boolean handleCommand(Command command)
	{
		boolean b;
		if (command == this.enterAddressCommand)
		{
			this.addressField.notifyChanged();
			b = true;
		}
		else if (command == this.bookmarksCommand)
		{
			BookmarksScreen.getInstance().onShow();
			b = true;
		}
		else if (command == this.historyCommand)
		{
			HistoryScreen.getInstance().onShow();
			b = true;
		}
		else if (command == BrowserPage.imagesToggle)
		{
			BrowserPage.toggleImages();
			BrowserPage.updateImagesLabel();
			b = true;
		}
		else if (command == BrowserPage.openInTabToggle)
		{
			BrowserPage.toggleOpenInTab();
			BrowserPage.updateOpenInTabLabel();
			b = true;
		}
		else if (command == BrowserPage.closeCommand)
		{
			final ViewItem focusedItem;
			if ((focusedItem = getFocusedItem()) != null && focusedItem.data instanceof PageLoader)
				closeController((PageLoader) focusedItem.data);
			b = true;
		}
		else
			b = false;
		return b;
	}

	public final void onHide()
	{
		hideSuper();
	}

	public final void pause()
	{
	}

	public static void sendRequest(final String s, final byte b, final Vector vector, final String s2, final int n, final Object o)
	{
		final long currentTimeMillis = System.currentTimeMillis();
		final Message message = new PacketData().withItems(b, vector);
		// State 2 together with a bsu code means the request goes over the session. Otherwise a
		// POST is queued through the Dispatcher, and only when a session key exists; type 3 then
		// cancels the queued request whose id is the first element.
		if (MORANGE.instance.session.getConnectionType() != 2 && !StringUtil.isEmpty(MORANGE.instance.bsuCode))
		{
			if (b == 3)
				DownloadWorker.cancel((String) vector.firstElement());
			else
			{
				final String sessionKey;
				if (!StringUtil.isEmpty(sessionKey = MORANGE.instance.session.cookie))
				{
					MORANGE.instance.session.putAttachment(s2, o);
					try
					{
						final Hashtable hashtable;
						(hashtable = new Hashtable()).put("mrgkie", sessionKey);
						final Envelope envelope;
						(envelope = new Envelope()).setString((byte) 0, s2);
						envelope.setInt((byte) 0, PacketData.PROTOCOL_ID);
						envelope.next = message;
						DownloadWorker.enqueue(new EmailRecord(null, s2, null, MORANGE.instance.bsuCode, "POST", hashtable, new ByteHolder(envelope.toBytes()), null));
					}
					catch (Exception ex)
					{
						MORANGE.instance.logger.log("WS: " + ex);
						return;
					}
				}
			}
		}
		else
		{
			if (b == 3)
				MORANGE.instance.session.releaseBusy();
			else if (!StringUtil.isEmpty(s2))
				MORANGE.instance.session.acquireBusy();
			MORANGE.instance.session.sendRequest(s2, PacketData.PROTOCOL_ID, n, message, o);
		}
		// Every request except a cancel is also logged on channel 42 as [id, type, s, start time].
		if (b != 3)
		{
			final Vector record;
			(record = new Vector()).addElement(s2);
			record.addElement(new Byte(b));
			record.addElement(s);
			record.addElement(new Long(currentTimeMillis));
			MORANGE.instance.session.sendRequest(null, 42, n, new ItemSerializer().withItems((byte)1, record), null);
		}
	}

	public final void registerPage(String s, PageLoader controller)
	{
		synchronized (this.pendingPages)
		{
			this.pendingPages.put(s, controller);
		}
	}

	public final Object takePage(final String s)
	{
		if (StringUtil.isEmpty(s))
			return null;
		Object page;
		synchronized (this.pendingPages)
		{
			page = this.pendingPages.remove(s);
		}
		return page;
	}

	public final Message readValue(int n, InputStream inputStream) throws IOException
	{
		if (n == PacketData.PROTOCOL_ID)
			return new PacketData().readFrom(inputStream);
		return null;
	}

	public final void storeValue(String s, Message message)
	{
		// Balances the beginRequest made in sendRequest when the reply came directly over the
		// session.
		if (StringUtil.isEmpty(MORANGE.instance.bsuCode) && !StringUtil.isEmpty(s))
			MORANGE.instance.session.releaseBusy();

		if (!CommonUtils.checkOperationResult(message, navigator.activeScreen))
			return;
		try
		{
			final Message packet = (PacketData) message;
			PageLoader pageController;
			Vector vector;
			// The pending tab is taken out even when the packet type is unknown, so a reply is
			// never dispatched twice.
			pageController = (PageLoader)(takePage(s));
			(vector = new Vector()).addElement(s);
			vector.addElement(new Long(System.currentTimeMillis()));
			MORANGE.instance.session.sendRequest(null, 42, 1, new ItemSerializer().withItems((byte) 2, vector), null);
			switch (packet.type)
			{
				case 5:
					if (pageController != null)
						pageController.onImageLoaded(packet.extras, (ImageDialog) settings.session.takeAttachment(s));
					break;

				case 7:
					final byte[] dataBytes = (byte[])packet.extras.firstElement();
					// The received search engine list is saved first, so the next sync can parse
					// it from storage.
					RecordStorage.save("WSE", dataBytes);
					parseSearchEngines(dataBytes);
					break;

				case 9:
					if (pageController != null)
						pageController.onDataLoaded(packet.extras, (BrowserPage) settings.session.takeAttachment(s));
					break;

				case 10:
					if (pageController != null)
						pageController.onAudioLoaded(packet.extras, (Screen) settings.session.takeAttachment(s));
					break;

				case 1: case 2:
					if (pageController != null)
						pageController.onDataReceived(s, (byte[])packet.extras.firstElement(), (BrowserPage) settings.session.takeAttachment(s));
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
