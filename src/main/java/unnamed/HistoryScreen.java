/*
 * A singleton list screen of web history entries. Opening an entry only touches and highlights it,
 * while playBookmark leaves the screen and loads the entry's URL.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class HistoryScreen extends ListScreen {

	public static HistoryScreen instance;

	private HistoryScreen() {
		super(Localizer.translate("History"), 1);
		// The constructor stores the instance itself, so getInstance only has to construct it.
		instance = this;
		secondaryAction = null;
	}

	public static synchronized HistoryScreen getInstance() {
		if (instance == null) {
			new HistoryScreen();
		}

		return instance;
	}

	public final Peer createItem(int index) {
		return new WebHistoryItem(index);
	}

	public final boolean handleCommand(Command command) {
		return false;
	}

	public final void openItem(Peer item, boolean refresh) {
		if (item == null)
			return;

		if (!(item instanceof WebHistoryItem))
			return;
		WebHistoryItem historyItem = (WebHistoryItem) item;

		touchEntry(historyItem);

		highlight((Selectable) historyItem);
	}

	public final void playBookmark(Peer item) {
		if (!(item instanceof WebHistoryItem))
			return;

		if (isCurrent()) {
			onHide();
		}

		// The stored URL is opened.
		WebHistoryItem historyItem = (WebHistoryItem) item;
		WebPage.getInstance().openUrl(historyItem.url, true);
	}

	public final int appendItem(Peer item) {
		// keep at most 200 entries
		if (items.size() > 199) {
			removeAt(199);
		}

		return super.appendItem(item);
	}

	public final void onClose() {
	}
}
