/*
 * Edits one contact record through five labelled text fields, both to create a contact and to
 * change an existing one. setContact must run before the form is used: it picks the mode, fills
 * the fields from the record's string slots and shows the form. The save command writes the fields
 * back into the same slots and passes the record to the ContactsScreen singleton. Only when that
 * succeeds is ContactScreen notified and the form hidden.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public final class ContactForm extends MessageListScreen {

	private TextItem nameField;
	private TextItem emailField;
	private TextItem mobileField;
	private TextItem officeTelField;
	private TextItem homeTelField;

	private ContactRecord contact;
	private boolean isNewContact;

	public ContactForm() {
		super("", null, false);

		// The widest translated label sets one shared label width, so the five fields line up in
		// any language.
		String labels[] = { Localizer.translate("Name"), Localizer.translate("Email"), Localizer.translate("Mobile"), Localizer.translate("Office Tel."), Localizer.translate("Home Tel.") };
		int labelWidth = StringUtil.maxWidth(labels, titleFont);

		// The TextField constraints limit input per field: any text for the name, an email
		// address, and phone numbers for the three telephone fields.
		nameField = new TextItem(this, Localizer.translate("Name"), null, null, 100, TextField.ANY, true, labelWidth);
		emailField = new TextItem(this, Localizer.translate("Email"), null, null, 100, TextField.EMAILADDR, true, labelWidth);
		mobileField = new TextItem(this, Localizer.translate("Mobile"), null, null, 100, TextField.PHONENUMBER, true, labelWidth);
		officeTelField = new TextItem(this, Localizer.translate("Office Tel."), null, null, 100, TextField.PHONENUMBER, true, labelWidth);
		homeTelField = new TextItem(this, Localizer.translate("Home Tel."), null, null, 100, TextField.PHONENUMBER, true, labelWidth);

		addItem(nameField);
		addItem(emailField);
		addItem(mobileField);
		addItem(officeTelField);
		addItem(homeTelField);

		buildDefaultItems();
	}

	public final void setContact(ContactRecord contact) {
		setTitle(Localizer.translate(contact == null ? "New Contact" : "Edit Contact"));

		this.contact = contact;
		// A null record means create mode, and this flag, not contact, later decides whether
		// saveContact adds the entry.
		this.isNewContact = (contact == null);

		String name = null;
		String email = null;
		String mobile = null;
		String office = null;
		String home = null;

		// These slot numbers must match the ones written in saveContact. In create mode every
		// field is cleared with null.
		if (contact != null) {
			name = contact.getString((byte)2);
			email = contact.getString((byte)1);
			mobile = contact.getString((byte)3);
			office = contact.getString((byte)5);
			home = contact.getString((byte)4);
		}

		nameField.setText(name);
		emailField.setText(email);
		mobileField.setText(mobile);
		officeTelField.setText(office);
		homeTelField.setText(home);

		onShow();
	}

	private boolean saveContact() {
		try {
			if (contact == null) {
				// If a save fails after this point, the record already exists and is reused on
				// retry, while isNewContact stays true so the record is still added.
				contact = new ContactRecord(-1);
			}

			contact.setString((byte)2, nameField.getValue());
			contact.setString((byte)1, emailField.getValue());
			contact.setString((byte)3, mobileField.getValue());
			contact.setString((byte)5, officeTelField.getValue());
			contact.setString((byte)4, homeTelField.getValue());

			// New contacts are inserted before the update and send, so updateItem works on an
			// entry already in the list.
			if (isNewContact) {
				ContactsScreen.getInstance().addContact(contact);
				// Cleared so that a later save from the same form updates the contact instead of
				// adding it again.
				isNewContact = false;
			}
			ContactsScreen.getInstance().updateItem(contact, true);
			ContactsScreen.getInstance().sendAdd(contact);

			return true;
		} catch (Exception e) {
			MORANGE.instance.logger.log("SaveContact: " + e);
			showMessage(Localizer.translate("Could not save contact."), 1);
			return false;
		}
	}

	public final void populateCommands(Vector commands) {
		addCommandSorted(commands, saveCommand);
	}

	public final boolean handleCommand(Command command) {
		if (command == saveCommand) {
			if (saveContact()) {
				ContactScreen.onContactChanged(contact);
				onHide();
			}
			return true;
		} else {
			return false;
		}
	}
}
