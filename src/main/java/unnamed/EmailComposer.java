package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;

/**
 * The compose screen: To, Cc, Subject, the message and its attachments (files picked through
 * FileConnection, files given by path, or bytes given by the caller). Send hands the email to the
 * email list, which sends it and shows its status.
 */
public final class EmailComposer extends MessageListScreen implements FileReceiver {
    private final Command sendCommand = new Command(Localizer.translate("Send"), Command.SCREEN, okCommand.getPriority());
    private final Command attachCommand = new Command(Localizer.translate("Attach file"), Command.SCREEN, 2);
    private TextItem toField;
    private TextItem ccField;
    private TextItem subjectField;
    private TextItem bodyField;
    private SeparatorItem attachmentsEnd;
    /** Attachment names, and beside each its bytes (byte[]) or its file URL (String). */
    private final Vector names = new Vector();
    private final Vector contents = new Vector();
    private SendCallback callback;

    public EmailComposer() {
        super(Localizer.translate("Compose Email"), null, false);
    }

    /** Opens the composer filled in; file is a file URL to attach, as are those in files. */
    public final void compose(String to, String subject, String cc, String body, String file, Vector files, SendCallback callback) {
        this.callback = callback;
        int labelWidth = Math.max(titleFont.stringWidth(Localizer.translate("Subject")), titleFont.stringWidth(Localizer.translate("To")));
        toField = new TextItem(this, Localizer.translate("To"), null, to, 1024, 524289, true, labelWidth);
        ccField = new TextItem(this, Localizer.translate("Cc"), null, cc, 1024, 524289, true, labelWidth);
        subjectField = new TextItem(this, Localizer.translate("Subject"), null, subject, 256, 0, true, labelWidth);
        bodyField = new TextItem(this, Localizer.translate("Message"), null, body, 4, 4096, 0, false, 0);
        addItem(toField);
        addItem(ccField);
        addItem(subjectField);
        addItem(bodyField);
        attachmentsEnd = addSeparator();
        if (!StringUtil.isEmpty(file)) {
            attach(file.substring(file.lastIndexOf('/') + 1), file);
        }
        for (int i = 0; files != null && i < files.size(); i++) {
            String path = (String) files.elementAt(i);
            attach(path.substring(path.lastIndexOf('/') + 1), path);
        }
        buildDefaultItems();
        onShow();
    }

    /** The "EmailInterface" form: a recipient with a display name, and bytes to attach. */
    public final void compose(String to, String name, String subject, String body, byte[] attachment, String attachmentName) {
        if (!StringUtil.isEmpty(to) && !StringUtil.isEmpty(name) && !name.equals(to)) {
            to = name + " <" + to + ">";
        }
        compose(to, subject, null, body, null, null, null);
        if (attachment != null) {
            attach(StringUtil.isEmpty(attachmentName) ? "attachment" : attachmentName, attachment);
        }
    }

    private void attach(String name, Object content) {
        names.addElement(name);
        contents.addElement(content);
        insertItem(new StyledItem(this, Localizer.translate("Attachment") + ": " + name, 3), items.indexOf(attachmentsEnd));
    }

    /** A file picked in the file browser. */
    public final void writeBytes(String name, byte[] data) {
        attach(name, data);
        onShow();
    }

    public final byte[] readBytes(int offset, int length) {
        return null;
    }

    public final void populateCommands(Vector commands) {
        addCommandSorted(commands, sendCommand);
        if (FileBrowser.isSupported()) {
            addCommandSorted(commands, attachCommand);
        }
    }

    public final boolean handleCommand(Command command) {
        if (command == sendCommand) {
            send();
            return true;
        }
        if (command == attachCommand) {
            FileBrowser.getBrowser().open(this, new String[] {""});
            return true;
        }
        return false;
    }

    /** Builds the email from the fields; with no recipient it is not sent. */
    private void send() {
        Vector to = Address.parseList(toField.getValue());
        if (to == null) {
            showMessage(Localizer.translate("Please enter the recipient"), 1);
            return;
        }
        Email email = new Email();
        // Pending first: the list then shows the recipients of this outgoing email.
        email.setByte((byte) 0, (byte) 5);
        EmailAccountsScreen accounts = EmailAccountsScreen.getInstance();
        if (!accounts.contacts.isEmpty()) {
            EmailAccount account = (EmailAccount) accounts.contacts.elementAt(0);
            email.sender = account.toAddress();
            email.setString((byte) 3, account.getAddress());
        }
        email.setString((byte) 0, email.getHeaderId());
        email.setString((byte) 1, subjectField.getValue());
        email.setLong((byte) 0, System.currentTimeMillis());
        email.setToList(to);
        email.setCcList(Address.parseList(ccField.getValue()));
        email.body = new EmailBody();
        email.body.body = bodyField.getValue();
        int length = StringUtil.toBytes(email.body.body).length;
        email.body.setInt((byte) 0, length);
        email.body.setInt((byte) 1, length);
        Vector data = new Vector();
        if (!names.isEmpty()) {
            email.attachments = new Vector();
        }
        for (int i = 0; i < names.size(); i++) {
            byte[] bytes = contents.elementAt(i) instanceof byte[] ? (byte[]) contents.elementAt(i) : readFile((String) contents.elementAt(i));
            if (bytes == null) {
                email.setByte((byte) 0, (byte) 6);
                bytes = new byte[0];
            }
            email.attachments.addElement(new EmailAttachment((String) names.elementAt(i), "", bytes.length));
            data.addElement(bytes);
        }
        email.setByte((byte) 2, (byte) names.size());
        onHide();
        EmailScreens.getInstance().sendEmail(email, data, callback);
        EmailScreens.getInstance().onShow();
    }

    /** A file's bytes through FileConnection, or null when it cannot be read. */
    private static byte[] readFile(String url) {
        try {
            FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
            try {
                InputStream in = file.openInputStream();
                byte[] data = CommonUtils.readAllBytes(in);
                in.close();
                return data;
            } finally {
                file.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
