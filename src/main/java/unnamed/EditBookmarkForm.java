/*
 * Form with title, URL and show-in-homepage fields that creates or edits a bookmark in
 * BookmarksScreen. editBookmark fills the fields from an existing bookmark and shows the form;
 * Save builds a new WebBookmark, hands it to upsertBookmark, then hides the form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public final class EditBookmarkForm extends MessageListScreen implements
		ErrorPage
{
	/**
	 * Stays null when the form is opened blank, as by BookmarksScreen.openNewEditor.
	 */
	public WebBookmark bookmark;

	private TextItem titleField;

	private TextItem urlField;

	private CheckBoxItem showInHomeField;

	public EditBookmarkForm()
	{
		super(Localizer.translate("Edit Bookmark"), null, false);

		titleField = (TextItem) addItem(new TextItem(this, Localizer
				.translate("Title"), null, "", 100, 0, false, -1));

		urlField = (TextItem) addItem(new TextItem(this, Localizer
				.translate("URL"), null, "http://", 100, TextField.URL, false,
				-1));

		showInHomeField = (CheckBoxItem) addItem(new CheckBoxItem(this,
				Localizer.translate("Show in homepage"), false));

		buildDefaultItems();
	}

	public final void editBookmark(WebBookmark bm)
	{
		this.bookmark = bm;

		BookmarksScreen.getInstance().selectItem(bookmark);

		// The title field is filled from title and the URL field from url; saveBookmark passes
		// them back URL first, in the constructor's order.
		titleField.setText(this.bookmark.title);
		urlField.setText(this.bookmark.url);
		showInHomeField.checked = this.bookmark.onHomePage;

		onShow();
	}

	/**
	 * The saved copy keeps the edited bookmark's icon bytes and icon, or none for a new one, and
	 * takes the current time as its timestamp.
	 */
	private void saveBookmark()
	{
		BookmarksScreen.upsertBookmark(
				BookmarksScreen.getInstance(),
				new WebBookmark(urlField.getValue(), titleField.getValue(),
						bookmark == null ? null : bookmark.iconBytes,
						bookmark == null ? null : bookmark.icon, System
								.currentTimeMillis(), showInHomeField.checked));
	}

	public final void populateCommands(Vector commands)
	{
		addCommandSorted(commands, saveCommand);
	}

	public final boolean handleCommand(Command command)
	{
		if (command == saveCommand)
		{
			saveBookmark();
			onHide();
			return true;
		}
		return false;
	}
}
