/*
 * Singleton contact list screen that registers itself with the session dispatcher for channel 9
 * when built and is unregistered by release. Phone import runs as a chain: confirmImport asks the
 * question tagged with importMarker, handleCommand turns the matching menu answer into
 * runLater(importMarker), and runImport hands this screen and a lock object to the phone book and
 * waits on that object. Server sync arrives through readValue and storeValue, and applySync then
 * adds, merges or removes records. Picking mode, set by startPicking and cleared by resetView,
 * changes both the offered commands and what selecting an item does.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Contact list screen: imports phone contacts, lets the user pick a contact and keeps the list
 * in sync with the server.
 */
public final class ContactsScreen extends ItemListScreen implements AppComponent, PayloadCodec, ImportListener {

  /**
   * Set by the constructor itself, so getInstance only needs to test it for null; release clears
   * it.
   */
  public static ContactsScreen instance;
  /**
   * Identity token shared by confirmImport, handleCommand, onShow and runImport; only this exact
   * object starts the phone import, and any other marker goes to the superclass.
   */
  private static final Object importMarker = new Object();

  private MORANGE main;
  private Command writeEmailCommand, selectCommand, separatorCommand, importCommand;
  private ContactPicker pickerListener;
  /**
   * Non-null only during an import that had enough free memory; it maps both emails and names of
   * existing contacts to their records.
   */
  private Hashtable nameIndex;
  /**
   * Reset at the start of every import and summed for the progress text.
   */
  private int addedCount, mergedCount;
  /**
   * One-shot target for uploadList; while set, every onShow starts an import.
   */
  public ByteReceiver uploadSink;

  private ContactsScreen() {
    super(Localizer.translate("Contacts"), -1);
    instance = this;
    this.main = MORANGE.instance;
    this.openCommand = new Command(Localizer.translate("Open"), 1, 1);
    this.writeEmailCommand = new Command(Localizer.translate("Write email"), Command.SCREEN, 2);
    // Priorities place the separator and import command just before back: a back priority of 10
    // gives the separator 5 and import 6.
    this.separatorCommand = new Command("-", Command.SCREEN, backCommand.getPriority() - 5);
    // Stays null when no phone book is available.
    this.importCommand = PhoneBook.isAvailable() ?
        new Command(Localizer.translate("Import"), Command.SCREEN, separatorCommand.getPriority() + 1) : null;
    this.selectCommand = new Command(Localizer.translate("Select"), 1, 0);
    ContactHandler.create();
    // Registers for channel 9 replies, which reach readValue and storeValue; release removes the
    // same registration.
    this.main.session.dispatcher.addHandler(9, this);
  }

  /**
   * Undoes the constructor's registrations and clears the singleton, returning the old screen so
   * the caller can still use it.
   */
  public static AppComponent release() {
    ContactHandler.destroy();
    MORANGE.instance.session.dispatcher.removeHandler(9, instance);
    ContactsScreen screen = instance;
    instance = null;
    return screen;
  }

  public static synchronized ContactsScreen getInstance() {
    if (instance == null) {
      new ContactsScreen();
    }
    return instance;
  }

  public final ListItem createItem(int recordId) {
    return new ContactRecord(recordId);
  }

  public final void addImportedContact(String name, String email, String mobile, String office, String home) {
    // A null argument drops the whole entry, but empty strings are accepted.
    if (name == null || email == null || mobile == null || office == null || home == null) {
      return;
    }

    /* Reconstruct the imported contact and merge it with an existing one (or add a new one) */
    ContactRecord contact;
    ContactRecord record;
    (contact = new ContactRecord(-1)).setField((byte) 2, name);
    contact.setField((byte) 1, email);
    contact.setField((byte) 3, mobile);
    contact.setField((byte) 5, office);
    contact.setField((byte) 4, home);

    record = null;
    // Without the index each entry falls back to findItem; with it, lookups are hash hits.
    if (nameIndex == null) {
      record = (ContactRecord) findItem(contact);
    } else {
      // The name and email arguments are looked up in the index built from fields 1 and 2 of
      // existing contacts, name first and email second.
      if (!StringUtil.isEmpty(name)) {
        record = (ContactRecord) nameIndex.get(name);
      }
      if (record == null && !StringUtil.isEmpty(email)) {
        record = (ContactRecord) nameIndex.get(email);
      }
    }
    // An unmatched entry becomes a new contact; a match absorbs the entry's fields and is stored
    // again.
    if (record == null) {
      addContact(contact);
      addedCount++;
    } else {
      record.mergeFrom(contact);
      updateItem(record, true);
      mergedCount++;
    }
    // For example, 3 added and 2 merged entries show "(5)" after the translated text.
    setProgressText(Localizer.translate("Importing phone contacts") + " (" + (addedCount + mergedCount) + ')');
  }

  public final void runImport(Object marker) {
    if (marker == importMarker) {
      if (PhoneBook.isAvailable()) {
        PhoneImport book;
        Object listener;
        ContactRecord contact;
        int count;
        String email, name;

        listener = new Object();
        if ((book = PhoneBook.open()) == null) {
          return;
        }

        addedCount = 0;
        mergedCount = 0;
        // Collects garbage first so the free-memory test sees what is really reclaimable. The
        // index is built only when more than 100 bytes per contact are free: 500 contacts need
        // over 50000 bytes.
        System.gc();
        if (Runtime.getRuntime().freeMemory() > contacts.size() * 100) {
          nameIndex = new Hashtable();
          synchronized (contacts) {
            for (count = 0; count < contacts.size(); count++) {
              contact = (ContactRecord) contacts.elementAt(count);
              email = contact.getField((byte) 1);
              name = contact.getField((byte) 2);
              if (!StringUtil.isEmpty(email)) {
                // Email is stored before name, and a later contact with the same key replaces the
                // earlier one in the table.
                nameIndex.put(email, contact);
              }
              if (!StringUtil.isEmpty(name)) {
                nameIndex.put(name, contact);
              }
            }
          }
        }

        // Items stay locked for the whole import, so the list cannot change while entries are
        // merged.
        itemLock.lockItems();
        book.start(this, listener);
        showSimple(Localizer.translate("Preparing. Please be patient."));
        if (book.canImport()) {
          refreshView();
          showProgress(Localizer.translate("Importing phone contacts"), null, listener);
          // The thread blocks on the lock object until it is notified or interrupted, and an
          // interruption is swallowed. The lock is held when begin is called, so a notify issued
          // before the wait starts would have to wait for the monitor.
          synchronized (listener) {
            book.begin();
            try {
              listener.wait();
            } catch (Exception e) {
            }
          }
        } else {
          refreshView();
          // When the book cannot import, only its count message is shown, and the method returns
          // early.
          showMessage(CommonUtils.pluralize(PhoneImport.MESSAGES, book.getCount()), 1);
          itemLock.unlockItems();
          return;
        }
        itemLock.unlockItems();

        if (nameIndex != null) {
          nameIndex.clear();
          nameIndex = null;
        }

        book.finish();
        refreshView();
        rebuildList();

        StringBuffer msg = new StringBuffer();
        count = book.getCount();
        // Nothing is reported when the book's count is zero.
        if (count != 0) {
          msg.append(CommonUtils.pluralize(PhoneImport.MESSAGES, book.getCount())).append('\n');
          showMessage(msg.toString(), 0);
        }
        // When an upload sink is set, the list is written out right after the import has finished.
        if (uploadSink != null) {
          resetView();
          uploadList();
        }
        return;
      }
    } else {
      super.runImport(marker);
    }
  }

  public final void addCommands(Vector commands) {
    // Back is always removed first and added back last in normal mode, so it sorts after separator
    // and import.
    commands.removeElement(backCommand);
    if (super.pendingItem == null && pickerListener == null) {
      addCommandSorted(commands, separatorCommand);
      addCommandSorted(commands, importCommand);
      addCommandSorted(commands, backCommand);
    } else {
      /* Hide dismiss and back commands while picking or with a pending item */
      commands.removeElement(newCommand);
      commands.removeElement(backCommand);
    }

    if (currentItem() != null && super.pendingItem == null) {
      ContactRecord contact = currentContact();

      // In picking mode select is offered only for contacts whose field 1 the picker accepts, and
      // writing an email is never offered.
      if (pickerListener != null) {
        commands.removeElement(backCommand);
        if (pickerListener.accepts(contact.getField((byte) 1))) {
          addCommandSorted(commands, selectCommand);
        }
      } else {
        EmailInterface email = (EmailInterface) ServiceRegistry.get("EmailInterface");
        if (email != null && email.isAvailable()) {
          if (!StringUtil.isEmpty(contact.getField((byte) 1))) {
            addCommandSorted(commands, writeEmailCommand);
          }
        }
      }
    }
  }

  private ContactRecord currentContact() {
    return (ContactRecord) currentItem();
  }

  /**
   * A listener that is itself a screen is shown through showPicker; otherwise the list is just
   * shown again in picking mode.
   */
  public final void startPicking(ContactPicker listener) {
    super.setTitle(Localizer.translate("Select a contact"));

    pickerListener = listener;
    if (listener instanceof Screen) {
      showPicker((Screen) listener);
    } else {
      onShow();
    }
  }

  /**
   * Hands field 1 and field 2 to the picker, then leaves picking mode; it returns true only when a
   * pick happened.
   */
  private boolean selectPickedContact() {
    ContactRecord contact;
    if ((contact = currentContact()) == null) {
      return false;
    }

    if (pickerListener != null && pickerListener.accepts(contact.getField((byte) 1))) {
      pickerListener.pick(contact.getField((byte) 1), contact.getField((byte) 2));
      pickerListener = null;
      resetView();
      return true;
    }
    return false;
  }

  private void confirmImport() {
    StringBuffer msg = new StringBuffer();
    msg.append(Localizer.translate("Import phone contacts?"));
    msg.append("\n");
    msg.append(Localizer.translate("It may take 1 to 5 minutes if you have more than 100 contacts."));
    showMessageWith(msg.toString(), 12, importMarker);
  }

  /**
   * Leaves picking mode and restores the normal title before the superclass reset.
   */
  public final void resetView() {
    super.setTitle(Localizer.translate("Contacts"));
    pickerListener = null;
    ScreenState.clear();
    super.resetView();
  }

  public final void onShow() {
    super.onShow();

    if (PhoneBook.isAvailable()) {
      // A waiting upload sink starts an import on every show. Without one, the import question is
      // asked at most once, only while the list is empty, and the CNTC_ASKED_FOR_IMPORT flag
      // records that it was asked.
      if (uploadSink != null) {
        runLater(importMarker);
      } else if (contacts.isEmpty() && !ConfigStore.load("CNTC_ASKED_FOR_IMPORT").equals("1")) {
        confirmImport();
        ConfigStore.save("CNTC_ASKED_FOR_IMPORT", "1");
      }
    }
  }


  /* The contact list for a page's uploadContacts */
  public final void uploadList() {
    ByteReceiver sink;
    // The sink is cleared before writing, so each request produces at most one upload.
    if ((sink = uploadSink) == null) {
      return;
    }
    uploadSink = null;

    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // The list stays locked while it is serialized, but the sink receives the bytes after the lock
    // is released.
    synchronized (contacts) {
      try {
        // The upload layout is a short count followed by each record in ContactRecord.ORDER. The
        // count is a short, so sizes above 32767 wrap.
        CommonUtils.writeShort(buf, (short) contacts.size());
      } catch (Exception e) {
        MORANGE.instance.logger.log("GCB: " + e);
        return;
      }
      for (int i = 0; i < contacts.size(); i++) {
        ((ContactRecord) contacts.elementAt(i)).writeTo(buf, ContactRecord.ORDER);
      }
    }
    sink.receive(buf.toByteArray());
    try {
      buf.close();
    } catch (Exception e) {
    }
  }

  /**
   * Returns true for each command it acts on; a menu command with another kind or payload returns
   * false so others can handle it.
   */
  public final boolean handleCommand(Command command) {
    if (command == writeEmailCommand) {
      sendEmail(currentContact());

    } else if (command == selectCommand) {
      selectPickedContact();

    } else if (command instanceof MenuCommand) {
      MenuCommand menu;

      menu = (MenuCommand) command;
      if (menu.kind == 2 && menu.payload == importMarker) {
        runLater(importMarker);
        return true;
      }
      return false;

    } else if (command == importCommand) {
      confirmImport();

    } else {
      return false;
    }
    return true;
  }

  /**
   * Despite its name, the code adds the contact to the list and refreshes it; with sendOnAdd and a
   * non-empty key in field 0 it also sends an update with sync type 2. applySync calls it with
   * sendOnAdd false, so server-driven calls never echo back.
   */
  public final void removeItem(ListItem item, boolean sendOnAdd) {
    if (item == null || !(item instanceof ContactRecord)) {
      return;
    }
    ContactRecord contact = (ContactRecord) item;
    addContactItem(contact);
    refreshItem(contact);
    if (sendOnAdd && !StringUtil.isEmpty(contact.getField((byte) 0))) {
      sendUpdate(contact);
    }
  }

  public final boolean supportsEdit() {
    return false;
  }

  public final String getName() {
    // Uses the focused item's label as the component name.
    return getFocusedItem().label;
  }

  public final void openContact(ListItem item) {
    if (item == null || !(item instanceof ContactRecord)) {
      return;
    }
    ContactScreen.show((ContactRecord) item);
  }

  /**
   * Does nothing for a null contact or when the email service is missing or unavailable; otherwise
   * composes to field 1 with field 2 as the second argument.
   */
  public static void sendEmail(ContactRecord contact) {
    EmailInterface mailer;
    if (contact == null) {
      return;
    }

    mailer = (EmailInterface) ServiceRegistry.get("EmailInterface");
    if (mailer == null || !mailer.isAvailable()) {
      return;
    }
    mailer.compose(contact.getField((byte) 1), contact.getField((byte) 2), null, null, null, null);
  }

  public final void selectItem(ListItem item) {
    if (pickerListener != null) {
      selectPickedContact();
    } else {
      openContact(item);
    }
  }

  public final void openEditor() {
    (new ContactForm()).setContact((ContactRecord) null);
  }

  /**
   * Wraps a single contact in a sync message; the packet time is in whole seconds, so 12345 ms
   * becomes 12. The request goes out with 17 and 1 on channel 9, the same channel whose replies
   * come back to storeValue.
   */
  private void sendContactMessage(ContactRecord contact, byte syncType) {
    Vector items = new Vector();
    items.addElement(contact);
    SyncMessage message = (SyncMessage) new SyncMessage().withItems(syncType, items);
    ContactUpload packet = new ContactUpload((int) (System.currentTimeMillis() / 1000L), 9, message);
    main.session.sendRequest(null, 17, 1, packet, null);
  }

  public final void sendAdd(ContactRecord contact) {
    sendContactMessage(contact, (byte) 1);
  }

  private void sendUpdate(ContactRecord contact) {
    sendContactMessage(contact, (byte) 2);
  }

  /**
   * Returns the matching record, or null when the contact was new and has just been added and sent
   * to the server.
   */
  public final ContactRecord findOrAdd(ContactRecord contact) {
    ContactRecord existing;
    if ((existing = (ContactRecord) findItem(contact)) == null) {
      addContact(contact);
      sendAdd(contact);
    }
    return existing;
  }

  /**
   * Linear scan under the list lock that returns the first contact whose field 1 equals the
   * argument; empty input returns null at once.
   */
  public final ContactRecord findByNumber(String number) {
    if (StringUtil.isEmpty(number)) {
      return null;
    }
    synchronized (contacts) {
      for (int i = 0; i < contacts.size(); ++i) {
        ContactRecord contact;
        if (StringUtil.isEqual((contact = (ContactRecord) contacts.elementAt(i)).getField((byte) 1), number)) {
          return contact;
        }
      }
    }
    return null;
  }

  public final void pause() {
  }

  public final void stop() {
  }

  public final String getTypeName() {
    return Localizer.translate("Contact");
  }

  /**
   * Clears the current list before loading records stored under "MoContact" for the given email.
   */
  public final void setUser(String email) {
    clearItems();
    super.loadFrom(new RecordSource("MoContact", email));
  }

  public final void activate() {
  }

  public final void open() {
    onShow();
  }

  private void applySync(SyncMessage message) {
    ContactRecord contact, record;
    Vector items;
    byte type;
    int i, j, unkeyedSeen;

    type = message.type;
    setBusy(false);
    items = message.items;
    itemLock.lockItems();
    try {
    for (i = 0; i < items.size(); i++) {
      contact = (ContactRecord) items.elementAt(i);
      record = null;
      // A contact without a key in field 0 is matched by findItem; a keyed one is matched by key
      // first.
      if (StringUtil.isEmpty(contact.getField((byte) 0))) {
        record = (ContactRecord) findItem(contact);
      } else {
        unkeyedSeen = 0;
        synchronized (this.contacts) {
          for (j = 0; j < this.contacts.size(); j++) {
            if ((record = (ContactRecord) this.contacts.elementAt(j)) != null) {
              if (StringUtil.isEmpty(record.getField((byte) 0))) {
                // Records a stored contact without a key, so an unmatched key can still fall back
                // to findItem.
                unkeyedSeen = 1;
              } else if (contact.getField((byte) 0).equals(record.getField((byte) 0))) {
                break;
              }
            }
            // Reached only when the record did not match, so after the loop record is either the
            // keyed match or null.
            record = null;
          }
        }
        if (record == null && unkeyedSeen != 0) {
          record = (ContactRecord) findItem(contact);
        }
      }

      // Type 2 removes a found record; any other type merges into a found record or adds a new
      // one. Either way, invalid contacts are ignored.
      if (type != 2) {
        if (record == null) {
          if (contact.isValid()) {
            addContact(contact);
          }
        } else if (contact.isValid()) {
          record.mergeFrom(contact);
          updateItem(record, false);
          refreshItem(record);
          notifyItem(record);
          ContactScreen.onContactChanged(record);
        }

      } else if (record != null) {
        removeItem(record, false);
      }
    }
    } finally {
    itemLock.unlockItems();
    // The busy flag is set to false before applying and to true afterwards, also when applying fails.
    setBusy(true);
    }
  }

  /**
   * The channel is ignored; every value on the registered channel decodes as a sync message.
   */
  public final Message readValue(int channel, InputStream in) throws IOException {
    return new SyncMessage().readFrom(in);
  }

  public final void storeValue(String id, Message operationResult) {
    // Results that fail checkOperationResult are dropped, and errors while applying are logged
    // instead of propagated.
    if (!CommonUtils.checkOperationResult(operationResult, this)) {
      return;
    }

    try {
      applySync((SyncMessage) operationResult);
    } catch (Exception e) {
      MORANGE.instance.logger.log("processContact: " + e);
    }
  }
}
