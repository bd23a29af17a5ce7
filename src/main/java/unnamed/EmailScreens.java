package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * The email component: the email list (mail received and sent, newest first, kept per user in
 * RMS), its channel, the new-mail alert and unread count, reading a message, and the settings.
 */
public final class EmailScreens extends MessageListScreen implements AppComponent, PayloadCodec, BannerSource {
    public static final int CHANNEL = 13;
    public static final String KEY_ALERT_BANNER = "EMAIL_ALERT_BANNER";
    public static final String KEY_SHOW_WHEN_HIDDEN = "EMAIL_SHOW_WHEN_HIDDEN";
    public static final String KEY_VIBRATE = "EMAIL_VIBRATE";
    public static final String KEY_BACKLIGHT = "EMAIL_BACKLIGHT";
    public static final String KEY_AUDIO_ALERT = "EMAIL_AUDIO_ALERT";
    public static final String KEY_MAX_EMAIL_COUNT = "EMAIL_MAX_COUNT";
    public static final String KEY_PUSH_EMAIL = "EMAIL_PUSH";
    public static String alertSound = "/email/alert.amr";
    public static int alertDelay = 1000;
    public static boolean alertBanner = ConfigStore.loadWithDefault(KEY_ALERT_BANNER, "1").equals("1");
    public static boolean showWhenHidden = ConfigStore.loadWithDefault(KEY_SHOW_WHEN_HIDDEN, "1").equals("1");
    public static boolean vibrate = ConfigStore.loadWithDefault(KEY_VIBRATE, "1").equals("1");
    public static boolean backlightFlash = ConfigStore.loadWithDefault(KEY_BACKLIGHT, "0").equals("1");
    public static boolean audioAlert = ConfigStore.loadWithDefault(KEY_AUDIO_ALERT, "1").equals("1");
    /** The most emails the list keeps (the oldest go first); 0 keeps all. */
    public static int maxEmailCount = StringUtil.parseInt(ConfigStore.loadWithDefault(KEY_MAX_EMAIL_COUNT, "50"), 10, 50);
    public static boolean pushEmail = ConfigStore.loadWithDefault(KEY_PUSH_EMAIL, "1").equals("1");

    private static EmailScreens instance;
    public int unreadCount;
    /** The newest unread email, for the banner. */
    private Email latest;
    private String user;
    private DataStore store;
    private final Hashtable callbacks = new Hashtable();
    private final Command composeCommand;
    private final Command refreshCommand;
    private final Command deleteCommand;

    private EmailScreens() {
        super(Localizer.translate("Email List"), null, false);
        instance = this;
        composeCommand = new Command(Localizer.translate("Compose Email"), Command.SCREEN, 2);
        refreshCommand = new Command(Localizer.translate("Refresh"), Command.SCREEN, 3);
        deleteCommand = new Command(Localizer.translate("Delete"), Command.SCREEN, 4);
        EmailAccountsScreen.getInstance();
        MORANGE.instance.session.dispatcher.addHandler(CHANNEL, this);
        SettingsScreen.getInstance().addLink(this, getTitle());
        EmailBridge.register();
        ScreenHolder.addBannerSource(this);
    }

    public static synchronized EmailScreens getInstance() {
        if (instance == null) {
            new EmailScreens();
        }
        return instance;
    }

    /** The component's start: the email list, with its channel, settings link and "EmailInterface". */
    public static AppComponent inbox() {
        return getInstance();
    }

    /** Undoes what inbox() set up; the released list, or null when there was none. */
    public static AppComponent release() {
        if (instance == null) {
            return null;
        }
        MORANGE.instance.session.dispatcher.removeHandler(CHANNEL, instance);
        SettingsScreen.getInstance().removeLink(instance);
        EmailBridge.unregister();
        ScreenHolder.removeBannerSource(instance);
        if (EmailAccountsScreen.instance != null) {
            EmailAccountsScreen.instance.disposed = true;
            EmailAccountsScreen.instance = null;
        }
        EmailScreens released = instance;
        instance = null;
        return released;
    }

    /** Where emails keep their headers: the email list. */
    public static EmailScreens getStore() {
        return getInstance();
    }

    public final String getTitle() {
        return Localizer.translate("Email");
    }

    /** Loads the user's stored emails and accounts when the user changed. */
    public final void setUser(String username) {
        if (StringUtil.isEqual(user, username)) {
            return;
        }
        user = username;
        EmailAccountsScreen.getInstance().loadFrom(new RecordSource("EmailAccount", username));
        clearItems();
        unreadCount = 0;
        latest = null;
        if (store != null) {
            store.close();
        }
        store = new DataStore(new RecordSource("Email", username).getStoreName());
        if (!store.open()) {
            store = null;
            return;
        }
        int[] ids = store.getIds();
        for (int i = 0; ids != null && i < ids.length; i++) {
            Email email = new Email(ids[i]);
            email.setHeaderBytes(store.load(ids[i]));
            // Newest (highest record id) on top, in whatever order the store enumerates.
            int at = 0;
            while (at < items.size() && ((Email) items.elementAt(at)).getRecordId() > ids[i]) {
                at++;
            }
            insertItem(email, at);
            if (email.getByte((byte) 0) == 0) {
                unreadCount++;
            }
        }
    }

    /** After login: the server learns whether to push mail, and sends the accounts. */
    public final void activate() {
        applySettings();
        requestAccounts();
    }

    public final void stop() {
        resetMenu();
    }

    public final void pause() {
    }

    public final void open() {
        openSettings();
    }

    public final void openSettings() {
        new EmailSettingsScreen().onShow();
    }

    /** Saved settings take effect: the push setting goes to the server, and the list is cut to its maximum. */
    public final void applySettings() {
        Vector values = new Vector();
        values.addElement(new Byte((byte) (pushEmail ? 1 : 0)));
        send(EmailMessage.PUSH, values, null, 1);
        trim();
    }

    public final void requestAccounts() {
        send(EmailMessage.ACCOUNT_LIST, null, null, 1);
    }

    /** Shows the list; without push the server's new mail is fetched now. */
    public final void show() {
        onShow();
        if (!pushEmail) {
            send(EmailMessage.FETCH, null, null, 0);
        }
    }

    public final void compose() {
        new EmailComposer().compose(null, null, null, null, null, null, null);
    }

    /** Sends a request; mode 1 keeps it while offline, to go out at the next login. */
    private void send(byte type, Vector values, Object pending, int mode) {
        String id = pending == null ? null : CommonUtils.nextUniqueId();
        MORANGE.instance.session.sendRequest(id, CHANNEL, mode, new EmailMessage(type, values), pending);
    }

    /** Stores the header of an email (a new one gets its record id). */
    public final void add(StoredRecord item) {
        if (store == null) {
            return;
        }
        try {
            byte[] data = item.getHeaderBytes();
            if (item.getRecordId() > 0) {
                store.setRecord(item.getRecordId(), data);
            } else {
                item.setRecordId(store.addRecord(data));
            }
        } catch (Exception e) {
            MORANGE.instance.logger.log("EmailStore: " + e);
        }
    }

    /** Keeps an email: its content, its header, and its row on top. */
    private void keep(Email email) {
        email.save();
        add(email);
        insertItem(email, 0);
        trim();
    }

    /**
     * Sends a composed email; its status follows in the list: pending (kept while offline and sent
     * at the next login), then delivered or failed.
     */
    public final void sendEmail(Email email, Vector data, SendCallback callback) {
        keep(email);
        if (callback != null) {
            callbacks.put(email, callback);
        }
        if (email.getByte((byte) 0) != 5) {
            setStatus(email, email.getByte((byte) 0), -1);
            return;
        }
        Vector values = new Vector();
        values.addElement(email);
        values.addElement(new Byte((byte) data.size()));
        for (int i = 0; i < data.size(); i++) {
            values.addElement(data.elementAt(i));
        }
        send(EmailMessage.SEND, values, email, 1);
    }

    private void setStatus(Email email, byte status, int serverId) {
        email.setByte((byte) 0, status);
        if (serverId >= 0) {
            email.setServerId(serverId);
        }
        add(email);
        email.record.update();
        SendCallback callback = (SendCallback) callbacks.remove(email);
        if (callback != null) {
            callback.sendStatus(email, status);
        }
    }

    /** New mail: kept as unread on top, counted, and announced. */
    private void receive(int serverId, Email email) {
        email.setServerId(serverId);
        keep(email);
        unreadCount++;
        latest = email;
        MORANGE.instance.alertNow(alertDelay, showWhenHidden, vibrate, backlightFlash, audioAlert ? alertSound : null);
        MORANGE.updateHomeStatus();
        if (EmailMenu.getInstance().isCurrent()) {
            EmailMenu.getInstance().onResume();
        }
    }

    /** Drops the oldest emails past the maximum count. */
    private void trim() {
        while (maxEmailCount > 0 && items.size() > maxEmailCount) {
            remove((Email) items.lastElement(), false);
        }
    }

    /** Takes an email off the list and out of the store; tell asks the server to delete it too. */
    private void remove(Email email, boolean tell) {
        removeItem(email);
        if (email.getByte((byte) 0) == 0) {
            unreadCount--;
        }
        if (latest == email) {
            latest = null;
        }
        if (store != null && email.getRecordId() > 0) {
            store.delete(email.getRecordId());
        }
        email.delete();
        if (tell && email.getId() > 0 && email.isReceived()) {
            Vector values = new Vector();
            values.addElement(new Integer(email.getId()));
            send(EmailMessage.DELETE, values, null, 1);
        }
    }

    /** Opens an email: an unread one is marked read (here and at the server). */
    public final void read(final Email email) {
        email.lock();
        try {
            if (email.body == null && email.load()) {
                email.onLoad();
            }
            if (email.getByte((byte) 0) == 0) {
                email.setByte((byte) 0, (byte) 1);
                unreadCount--;
                if (latest == email) {
                    latest = null;
                }
                add(email);
                email.record.update();
                Vector values = new Vector();
                values.addElement(new Integer(email.getId()));
                values.addElement(new Byte((byte) 1));
                send(EmailMessage.READ, values, null, 1);
            }
            MessageListScreen reader = new MessageListScreen(email.getString((byte) 1), null, false) {
                public boolean handleItemAction(ViewItem item) {
                    if (item.data instanceof EmailAttachment) {
                        WebInterface web = (WebInterface) ServiceRegistry.get("WebInterface");
                        if (web != null) {
                            web.load(null, ((EmailAttachment) item.data).getString((byte) 1), false);
                        }
                        return true;
                    }
                    return super.handleItemAction(item);
                }
            };
            reader.addTextItem(Localizer.translate("From") + ": " + (email.sender == null ? "" : email.sender.getText((byte) 1)), 3);
            reader.addTextItem(Localizer.translate("To") + ": " + email.getToText(), 3);
            if (!StringUtil.isEmpty(email.getCcText())) {
                reader.addTextItem(Localizer.translate("Cc") + ": " + email.getCcText(), 3);
            }
            reader.addTextItem(Localizer.translate("Subject") + ": " + email.getString((byte) 1), 3);
            reader.addTextItem(Localizer.translate("Date") + ": " + TimeFormat.formatDateTime(email.getLong((byte) 0)), 3);
            if (!email.isReceived()) {
                reader.addTextItem(Localizer.translate("Status") + ": " + email.getStatusText(), 3);
            }
            reader.addSeparator();
            reader.addTextWithLinks(email.body == null ? "" : StringUtil.nullToEmpty(email.body.body), 0, -1, -1);
            for (int i = 0; email.attachments != null && i < email.attachments.size(); i++) {
                EmailAttachment attachment = (EmailAttachment) email.attachments.elementAt(i);
                reader.addLinkItem(Localizer.translate("Attachment") + ": " + attachment.getString((byte) 0) + " (" + attachment.getInt((byte) 0) + " bytes)")
                        .setData(attachment).setLabel(attachment.getString((byte) 1));
            }
            reader.onShow();
        } finally {
            email.unlock();
        }
    }

    /** Leaving the list keeps its rows. */
    public final void onHide() {
        hideSuper();
    }

    public final boolean handleItemAction(ViewItem item) {
        if (item instanceof Email) {
            read((Email) item);
            return true;
        }
        return super.handleItemAction(item);
    }

    public final void populateCommands(Vector commands) {
        if (EmailAccountsScreen.getInstance().hasItems()) {
            addCommandSorted(commands, composeCommand);
        }
        addCommandSorted(commands, refreshCommand);
        if (getFocusedItem() instanceof Email) {
            addCommandSorted(commands, deleteCommand);
        }
    }

    public final boolean handleCommand(Command command) {
        if (command == composeCommand) {
            compose();
        } else if (command == refreshCommand) {
            send(EmailMessage.FETCH, null, null, 0);
        } else if (command == deleteCommand && getFocusedItem() instanceof Email) {
            remove((Email) getFocusedItem(), true);
        } else {
            return false;
        }
        return true;
    }

    public final Message readValue(int channel, InputStream in) throws IOException {
        return new EmailMessage().read(in);
    }

    /** Replies and pushes of the email channel; a reply's pending value is what its request was sent with. */
    public final void storeValue(String requestId, Message message) {
        if (!CommonUtils.checkOperationResult(message, this)) {
            return;
        }
        try {
            EmailMessage reply = (EmailMessage) message;
            Object pending = MORANGE.instance.session.takeAttachment(requestId);
            switch (reply.type) {
                case EmailMessage.SEND:
                    if (pending instanceof Email) {
                        setStatus((Email) pending, ((Byte) reply.items.elementAt(0)).byteValue(), ((Integer) reply.items.elementAt(1)).intValue());
                    }
                    break;
                case EmailMessage.NEW_MAIL:
                    receive(((Integer) reply.items.elementAt(0)).intValue(), (Email) reply.items.elementAt(1));
                    break;
                case EmailMessage.ACCOUNTS:
                case EmailMessage.ACCOUNT_LIST:
                    EmailAccountsScreen.getInstance().handleMessage(reply, pending);
                    break;
            }
        } catch (Exception e) {
            MORANGE.instance.logger.log("processEmail: " + e);
        }
    }

    /** Banner: the newest unread email's sender and subject. */
    public final String getName() {
        Email email = latest;
        return email == null ? "" : Localizer.translate("New email") + ": " + email.getFromLabel() + " - " + email.getString((byte) 1);
    }

    public final Image getImage() {
        return EmailIcons.getImage(EmailIcons.defaultIcon);
    }

    public final boolean isReady() {
        return alertBanner && latest != null;
    }

    /** The banner line was chosen: the list opens. */
    public final void reload() {
        show();
    }
}
