/*
 * Lists stored web bookmarks as one shared screen, offers an Edit command for the selected entry,
 * and opens a bookmark's URL in the shared WebPage. EditBookmarkForm writes its results back
 * through upsertBookmark, which updates a matching entry in place or appends a new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class BookmarksScreen extends ListScreen
{
	public static BookmarksScreen instance;

	private static Command editCommand;

	private BookmarksScreen()
	{
		super(Localizer.translate("Bookmarks"), -1);
		instance = this;
		editCommand = new Command(Localizer.translate("Edit"), 1,
				selectCommand.getPriority() + 1);
	}

	/**
	 * The constructor stores itself in instance, so the first call creates the screen and every
	 * later call returns that same object.
	 */
	public static synchronized BookmarksScreen getInstance()
	{
		if (instance == null)
		{
			new BookmarksScreen();
		}
		return instance;
	}

	public final Peer createItem(int recordId)
	{
		return new WebBookmark(recordId);
	}

	public final boolean handleCommand(Command command)
	{
		boolean result = false;
		if (command == editCommand)
		{
			EditBookmarkForm dialog = new EditBookmarkForm();
			dialog.editBookmark((WebBookmark) getSelectedItem());
			result = true;
		}
		return result;
	}

	public final void populateCommands(Vector commands)
	{
		if (getSelectedItem() != null)
		{
			addCommandSorted(commands, editCommand);
		}
	}

	public final void openItem(Peer item, boolean needsConfirm)
	{
		if (item == null || !(item instanceof WebBookmark))
		{
			return;
		}
		WebBookmark bookmark = (WebBookmark) item;
		addPeer(bookmark);
		selectItem(bookmark);
	}

	public final void playBookmark(Peer item)
	{
		if (!(item instanceof WebBookmark))
		{
			return;
		}
		if (isCurrent())
		{
			onHide();
		}
		WebBookmark bookmark = (WebBookmark) item;
		// The page is opened from the bookmark's URL.
		WebPage.getInstance().openUrl(bookmark.url, true);
	}

	public final void openNewEditor()
	{
		EditBookmarkForm dialog = new EditBookmarkForm();
		dialog.onShow();
	}

	/**
	 * findItem picks the match; a found entry takes the new values and is refreshed, selected and
	 * focused, otherwise the new bookmark is appended; both paths end with a repaint.
	 */
	public static void upsertBookmark(ListScreen list,
			WebBookmark newBookmark)
	{
		WebBookmark existingBookmark = (WebBookmark) list
				.findItem(newBookmark);
		if (existingBookmark == null)
		{
			list.appendItem(newBookmark);
		}
		else
		{
			existingBookmark.copyFrom(newBookmark);
			list.refreshItem(existingBookmark, false);
			list.selectItem(existingBookmark);
			list.focusItemObject(existingBookmark);
		}
		list.repaint();
	}

	/**
	 * Runs the base close first, then releases each bookmark's icon bytes while holding the items
	 * lock.
	 */
	public final void closeAll()
	{
		super.closeAll();
		synchronized (items)
		{
			for (int i = 0; i < items.size(); ++i)
			{
				WebBookmark bookmark = (WebBookmark) items.elementAt(i);
				bookmark.clearIconBytes();
			}
		}
	}

}
