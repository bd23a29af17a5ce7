/*
 * Registers one instance as the "ContactInterface" service and as MessageListScreen's handler for
 * tel and sms links, and forwards contact requests to the ContactsScreen singleton. An sms link
 * opens a text dialog whose result arrives through onValueChanged, which starts a thread that
 * sends the message in run and reports the outcome. create and destroy manage the static instance,
 * and destroy undoes each registration the constructor makes.
 */
package unnamed;

/** The contacts component's "ContactInterface" service, and the handler of tel: and sms: links. */
public final class ContactHandler implements ContactInterface, SchemeHandler, TextInputListener, Runnable {
    /**
     * Set by create and cleared by destroy.
     */
    public static ContactHandler instance;

    /**
     * Written by onValueChanged just before the sending thread starts, and read by run.
     */
    private String recipient, body;

    public ContactHandler() {
        ServiceRegistry.register(this);
        MessageListScreen.registerHandler("tel", this);
        MessageListScreen.registerHandler("sms", this);
    }

    public static void destroy() {
        ServiceRegistry.unregister(instance);
        MessageListScreen.unregisterHandler("tel", instance);
        MessageListScreen.unregisterHandler("sms", instance);
        instance = null;
    }

    public static void create() {
        // Repeated calls keep the first instance.
        if (instance != null) {
            return;
        }
        instance = new ContactHandler();
    }

    public final String getName() {
        return "ContactInterface";
    }

    public final void addEntry(String name, String email, String home, String office, String mobile, boolean showEditor) {
        // -1 marks a new record; findOrAdd runs before the optional editor opens on the same
        // record.
        final ContactRecord item = new ContactRecord(-1);
        item.setField((byte)2, name);
        item.setField((byte)1, email);
        item.setField((byte)4, home);
        item.setField((byte)5, office);
        item.setField((byte)3, mobile);
        ContactsScreen.getInstance().findOrAdd(item);
        if (showEditor) {
            new ContactForm().setContact(item);
        }
    }

    public final boolean hasEntry(String recipient) {
        return ContactsScreen.getInstance().findByNumber(recipient) != null;
    }

    public final boolean pickContact(ContactPicker picker) {
        // Returns false when there are no contacts, so no picker is shown.
        if (!ContactsScreen.getInstance().items.isEmpty()) {
            ContactsScreen.getInstance().startPicking(picker);
            return true;
        }
        return false;
    }

    public final void onRefresh() {
        ContactsScreen.getInstance().onShow();
    }

    public final boolean handleSchemeUrl(String uri) {
        if (StringUtil.startsWith(uri, "tel:")) {
            // tel links are passed unchanged to the active screen's openUrl.
            Screen.navigator.activeScreen.openUrl(uri);
            return true;
        }
        else if (StringUtil.startsWith(uri, "sms:")) {
            if (SmsSupport.isSupported()) {
                String recipient = null, body = null;
                // The part after "sms:" is split on ";", e.g. "sms:12345;hello" gives recipient
                // "12345" and body "hello".
                final Tokenizer st = new Tokenizer(uri.substring("sms:".length()), ";");
                if (st.hasMoreElements()) {
                    recipient = st.nextToken();
                }
                if (st.hasMoreElements()) {
                    body = st.nextToken();
                }
                if (!StringUtil.isEmpty(recipient)) {
                    new TextInputDialog(Localizer.translate("Send SMS to") + " " + recipient, body, 1000, 0, recipient).show(this);
                }
            }
            // sms links count as handled even when SMS is unsupported or the recipient is empty;
            // other schemes return false.
            return true;
        }
        return false;
    }

    /**
     * Takes the recipient from the value argument and the message text from the id argument, then
     * sends from a separate thread.
     */
    public final void onValueChanged(String id, Object value) {
        this.recipient = (String)value;
        this.body = id;
        new Thread(this).start();
    }

    public final void run() {
        Screen.navigator.activeScreen.showSimple(Localizer.translate("Sending SMS to") + " " + recipient);
        boolean rc = false;
        SmsGateway sender;
        // With no sender available, rc stays false and the failure message is shown.
        if ((sender = SmsSupport.getSender()) != null) {
            rc = sender.sendSms(recipient, body);
        }
        Screen.navigator.activeScreen.resetMenu();
        Screen.navigator.activeScreen.showMessage(Localizer.translate(rc ? "SMS sent to" : "Could not send SMS to") + " " + recipient + ".", 1);
    }

    /**
     * Imports when forced or when the list is empty; the list then goes to the sink once the import
     * has finished. Without a phone book and with an empty list, the upload sink is dropped.
     */
    public final void uploadContacts(ByteReceiver uploadSink, boolean importFirst) {
        ContactsScreen.getInstance().uploadSink = uploadSink;
        if (importFirst || ContactsScreen.getInstance().items.isEmpty()) {
            if (PhoneBook.isAvailable()) {
                ContactsScreen.getInstance().onShow();
                return;
            }
            if (ContactsScreen.getInstance().items.isEmpty()) {
                Screen.navigator.activeScreen.showMessage(Localizer.translate("Importing of contacts not supported by phone."), 1);
                ContactsScreen.getInstance().uploadSink = null;
                return;
            }
        }
        ContactsScreen.getInstance().uploadList();
    }
}
