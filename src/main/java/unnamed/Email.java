/*
 * Wraps one mail message on top of the slot storage inherited from MessageItem: byte slot 0 holds
 * a status code, byte 2 the attachment count, long 0 the timestamp in milliseconds, and string 2
 * an address summary that each address setter recomputes. The message has two serialized forms.
 * The full content stream (readFrom and writeTo) is kept in RecordStorage under headerId by save,
 * load and delete. The compact header (getHeaderBytes and setHeaderBytes) carries the status,
 * timestamp, several strings, serverUid and headerId. getDataBytes only hands back the no-content
 * marker, so content reaches storage through save, not through data bytes. The remaining methods
 * turn the status code, addresses and timestamp into labels and icons for the list.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Email extends MessageItem implements StoredRecord {
    public Address sender;
    private Address recipient;
    /**
     * Null when the stream carried a count of zero or less. writeList writes a 0 count for both
     * null and an empty Vector, so the two forms store the same bytes.
     */
    public Vector toList;
    public Vector ccList;
    public Vector bccList;
    public EmailBody body;
    public Vector attachments;
    /**
     * -1 means no id was assigned. getId falls back to this only while serverUid is -1, and onLoad
     * registers the message only when it is positive.
     */
    public int uid;
    /**
     * Travels only in the header bytes; the content stream that writeTo produces does not include
     * it.
     */
    private int serverUid;
    private String headerId;
    /**
     * Cached display text built from the timestamp on first request. Setting a new timestamp later
     * does not reset it.
     */
    private String dateLabel;
    
    /**
     * Declares the slots this class uses: byte slots 0 to 2, string slots 0 to 3 and long slot 0,
     * all read and written through the inherited getters and setters.
     */
    public final byte getByteSlots() { return (byte) 3; }
    
    public final byte getStringSlots() { return (byte) 4; }
    
    public final byte getLongSlots() { return (byte) 1; }
    
    /**
     * This constructor leaves headerId unset. setHeaderBytes supplies it before save, load or delete can use
     * it.
     */
    public Email(final int n) {
        super(EmailScreens.getStore());
        this.uid = -1;
        this.serverUid = -1;
        this.dateLabel = null;
        // n becomes the record id that getRecordId returns.
        this.uid = n;
    }
    
    public Email() {
        super(EmailScreens.getStore());
        this.uid = -1;
        this.serverUid = -1;
        this.dateLabel = null;
        this.uid = -1;
        // Each new outgoing message gets its own "E_" key, which save, load and delete use as the
        // storage name.
        this.headerId = new StringBuffer().append("E_").append(CommonUtils.nextUniqueId()).toString();
    }
    
    public Email(final InputStream inputStream) {
        super(EmailScreens.getStore());
        this.uid = -1;
        this.serverUid = -1;
        this.dateLabel = null;
        this.readFrom(inputStream);
        // Called after readFrom has filled the slots, so the update sees the parsed values.
        this.record.update();
        // The content stream carries no header id, so a received message is given a fresh key once
        // its content has been read.
        this.headerId = new StringBuffer().append("E_").append(CommonUtils.nextUniqueId()).toString();
        MORANGE.instance.logger.log(new StringBuffer().append("EmailRecv: ").append(this.record.id).toString());
    }
    
    /**
     * Never returns null. A missing id comes back as an empty string, and save, load and delete
     * then skip storage.
     */
    public final String getHeaderId() { return StringUtil.nullToEmpty(this.headerId); }
    
    /**
     * Reads fields in exactly the order writeTo writes them. Strings 3 and 0 carry one-byte length
     * prefixes and string 1 a two-byte prefix. An exception is logged and stops the read, so
     * fields parsed before it keep their new values.
     */
    private void readFrom(final InputStream inputStream) {
        try {
            this.setString((byte) 3, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(inputStream)));
            this.setString((byte) 0, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(inputStream)));
            this.setString((byte) 1, StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(inputStream)));
            // The stream carries the timestamp in seconds
            this.setLong((byte) 0, CommonUtils.readInt(inputStream) * 1000L);
            // At end of stream read() returns -1, which is stored as byte -1.
            this.setByte((byte) 1, (byte) inputStream.read());
            // The status byte is not in the stream, so the summary setSender computes here depends
            // on a status set earlier, for example by setHeaderBytes. The summary is computed
            // again once all lists have been read.
            this.setSender(new Address(inputStream));
            this.recipient = new Address(inputStream);
            this.toList = null;
            final byte toCount;
            // The count is a signed byte. Values 128 to 255, and -1 at end of stream, come out
            // negative, so the loop does not run and the list stays null.
            if ((toCount = (byte) inputStream.read()) > 0) {
                this.toList = new Vector();
            }
            for (byte b = 0; b < toCount; ++b) {
                this.toList.addElement(new Address(inputStream));
            }
            this.ccList = null;
            final byte ccCount;
            if ((ccCount = (byte) inputStream.read()) > 0) {
                this.ccList = new Vector();
            }
            for (byte b = 0; b < ccCount; ++b) {
                this.ccList.addElement(new Address(inputStream));
            }
            this.bccList = null;
            final byte bccCount;
            if ((bccCount = (byte) inputStream.read()) > 0) {
                this.bccList = new Vector();
            }
            for (byte b = 0; b < bccCount; ++b) {
                this.bccList.addElement(new Address(inputStream));
            }
            // Recomputed now that the To list is known, because a message that is not received
            // summarizes its recipients.
            this.setString((byte) 2, this.getAddressSummary());
            this.body = new EmailBody(inputStream);
            this.attachments = null;
            final byte attachmentCount;
            if ((attachmentCount = (byte) inputStream.read()) > 0) {
                this.attachments = new Vector();
            }
            for (byte b = 0; b < attachmentCount; ++b) {
                this.attachments.addElement(new EmailAttachment(inputStream));
            }
            // Stores the count as read, even a negative one; getBadgeIcon shows the attachment
            // badge only when it is above zero.
            this.setByte((byte) 2, attachmentCount);
        } catch (Exception ex) {
            MORANGE.instance.logger.log(new StringBuffer().append("Email.fromBytes: ").append(ex).toString());
        }
    }
    
    /**
     * Writes a one-byte count followed by each Address. write(int) keeps only the low eight bits
     * of the size, which is the single count byte readFrom expects.
     */
    private static void writeList(final OutputStream outputStream, final Vector vector) throws Exception {
        if (vector == null) {
            outputStream.write(0);
            return;
        }
        outputStream.write(vector.size());
        for (int i = 0; i < vector.size(); ++i) {
            ((Address) vector.elementAt(i)).writeTo(outputStream);
        }
    }

    /**
     * Stores the full content stream under the header id. Storage exceptions are dropped, and
     * without an id nothing is written.
     */
    public final void save() {
        if (!StringUtil.isEmpty(this.getHeaderId())) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            this.writeTo(byteArrayOutputStream);
            try {
                RecordStorage.save(this.getHeaderId(), CommonUtils.toByteArrayAndClose(byteArrayOutputStream));
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Returns true only when stored bytes other than the SINGLE_BYTE marker were found. Parse
     * errors inside setDataBytes are logged, not reported, so true does not prove a complete read.
     */
    public final boolean load() {
        if (!StringUtil.isEmpty(this.getHeaderId())) {
            final byte[] data;
            // SINGLE_BYTE is the marker getDataBytes returns, so a record holding only that marker
            // counts as having no content.
            if ((data = RecordStorage.load(this.getHeaderId())) != null && !CommonUtils.bytesEqual(data, StoredRecord.SINGLE_BYTE)) {
                this.setDataBytes(data);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removes only the stored content under the header id; the message object itself keeps its
     * fields.
     */
    public final void delete() {
        if (!StringUtil.isEmpty(this.getHeaderId())) {
            RecordStorage.delete(this.getHeaderId());
        }
    }
    
    public final void writeTo(final OutputStream outputStream) {
        // unlock sits in the finally block, so it runs even when a write throws partway through.
        this.lock();
        try {
            CommonUtils.writeBytePrefixedBytes(outputStream, StringUtil.toBytes(this.getString((byte) 3)));
            CommonUtils.writeBytePrefixedBytes(outputStream, StringUtil.toBytes(this.getString((byte) 0)));
            CommonUtils.writeShortPrefixedBytes(outputStream, StringUtil.toBytes(this.getString((byte) 1)));
            // Converts milliseconds to seconds and drops the remainder: 1,234,567 ms is written as
            // 1234 s, so a save and reload loses the sub-second part.
            CommonUtils.writeInt(outputStream, (int) (this.getLong((byte) 0) / 1000L));
            outputStream.write(this.getByte((byte) 1));
            // A null sender is written as an empty Address, so the reader still finds an Address
            // record at this position.
            if (this.sender == null) {
                Address.writeEmpty(outputStream);
            } else {
                this.sender.writeTo(outputStream);
            }
            if (this.recipient == null) {
                Address.writeEmpty(outputStream);
            } else {
                this.recipient.writeTo(outputStream);
            }
            writeList(outputStream, this.toList);
            writeList(outputStream, this.ccList);
            writeList(outputStream, this.bccList);
            // The body is null after releaseContent; an empty body record keeps the stream layout
            // that readFrom expects.
            if (this.body == null) {
                EmailBody.writeEmpty(outputStream);
            } else {
                this.body.writeTo(outputStream);
            }
            if (this.attachments == null) {
                outputStream.write(0);
            } else {
                outputStream.write(this.attachments.size());
                for (int i = 0; i < this.attachments.size(); ++i) {
                    ((EmailAttachment) this.attachments.elementAt(i)).writeTo(outputStream);
                }
            }
        } catch (Exception ex) {
            MORANGE.instance.logger.log(new StringBuffer().append("Email.toBytes: ").append(ex).toString());
        } finally {
            this.unlock();
        }
    }
    
    public final int getRecordId() { return this.uid; }
    
    public final void setRecordId(final int uid) { this.uid = uid; }
    
    public final void setServerId(final int serverUid) { this.serverUid = serverUid; }
    
    /**
     * The server id wins once set: with uid 5 and serverUid -1 this returns 5, and after
     * setServerId(42) it returns 42.
     */
    public final int getId() {
        if (this.serverUid != -1) {
            return this.serverUid;
        }
        return this.uid;
    }
    
    /**
     * Reads the compact header in the same order getHeaderBytes writes it. Each field is read only while
     * bytes remain, so a shorter array leaves the later fields as they were. When the array
     * carries no header id, a fresh "E_" id is generated.
     */
    public final void setHeaderBytes(final byte[] array) {
        if (array == null) {
            return;
        }
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
        try {
            if (dataInputStream.available() > 0) {
                this.setByte((byte) 0, dataInputStream.readByte());
            }
            if (dataInputStream.available() > 0) {
                this.setLong((byte) 0, dataInputStream.readLong());
            }
            if (dataInputStream.available() > 0) {
                this.setString((byte) 2, dataInputStream.readUTF());
            }
            if (dataInputStream.available() > 0) {
                this.setString((byte) 1, dataInputStream.readUTF());
            }
            if (dataInputStream.available() > 0) {
                // The header is the only place serverUid is restored from.
                this.serverUid = dataInputStream.readInt();
            }
            if (dataInputStream.available() > 0) {
                this.setString((byte) 0, dataInputStream.readUTF());
            }
            if (dataInputStream.available() > 0) {
                this.setByte((byte) 2, dataInputStream.readByte());
            }
            if (dataInputStream.available() > 0) {
                this.setString((byte) 3, dataInputStream.readUTF());
            }
            if (dataInputStream.available() > 0) {
                // Returning here skips generating a new "E_" id.
                this.headerId = dataInputStream.readUTF();
                return;
            }
            this.headerId = new StringBuffer().append("E_").append(CommonUtils.nextUniqueId()).toString();
            return;
        } catch (Exception ex) {
            // A read error ends the method without assigning headerId. An Email built with the int
            // constructor then has no id, and save, load and delete do nothing.
            MORANGE.instance.logger.log(new StringBuffer().append("Email.setHeaderBytes: ").append(ex).toString());
        }
    }
    
    /**
     * The field order must stay in step with setHeaderBytes. On failure, whatever was written before the
     * error is returned.
     */
    public final byte[] getHeaderBytes() {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            dataOutputStream.writeByte(this.getByte((byte) 0));
            dataOutputStream.writeLong(this.getLong((byte) 0));
            dataOutputStream.writeUTF(this.getString((byte) 2));
            dataOutputStream.writeUTF(this.getString((byte) 1));
            dataOutputStream.writeInt(this.serverUid);
            dataOutputStream.writeUTF(this.getString((byte) 0));
            dataOutputStream.writeByte(this.getByte((byte) 2));
            dataOutputStream.writeUTF(this.getString((byte) 3));
            dataOutputStream.writeUTF(this.getHeaderId());
            dataOutputStream.flush();
            // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray below
            // still returns everything written.
            dataOutputStream.close();
        } catch (Exception ex) {
            MORANGE.instance.logger.log(new StringBuffer().append("Email.getHeaderBytes: ").append(ex).toString());
        }
        return byteArrayOutputStream.toByteArray();
    }
    
    public final void setDataBytes(final byte[] array) {
        // A null array or the marker leaves the current content untouched. readFrom logs its own
        // parse errors, so this catch only sees failures outside it.
        if (array != null && !CommonUtils.bytesEqual(array, StoredRecord.SINGLE_BYTE)) {
            try {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
                this.readFrom(byteArrayInputStream);
                byteArrayInputStream.close();
            } catch (Exception ex) {
                MORANGE.instance.logger.log(new StringBuffer().append("Email.setDataBytes: ").append(ex).toString());
            }
        }
    }
    
    /**
     * Always returns the marker that load and setDataBytes treat as no content.
     */
    public final byte[] getDataBytes() { return StoredRecord.SINGLE_BYTE; }
    
    /**
     * Only messages with a positive uid are added to the store; uid -1 or 0 are logged but not
     * registered.
     */
    public final void onLoad() {
        if (this.uid > 0) {
            EmailScreens.getStore().add((StoredRecord) this);
        }
        MORANGE.instance.logger.log(new StringBuffer().append("EmailLoad: ").append(this.record.id).toString());
    }
    
    /**
     * Frees the body and the To, Cc and Bcc lists but keeps the sender, recipient and attachments.
     * A writeTo or save after this stores an empty body and zero address counts.
     */
    public final void releaseContent() {
        this.body = null;
        this.toList = null;
        this.ccList = null;
        this.bccList = null;
        MORANGE.instance.logger.log(new StringBuffer().append("EmailFree: ").append(this.record.id).toString());
    }
    
    /**
     * Shows the recipient's display text unless the recipient is missing or empty, in which case
     * the sender's is used.
     */
    public final String getFromLabel() {
        // Returns an empty string only when both addresses are null.
        if (this.sender == null && this.recipient == null) {
            return "";
        }
        if (this.recipient == null || this.recipient.isEmpty()) {
            return this.sender.getText((byte) 0);
        }
        return this.recipient.getText((byte) 0);
    }
    
    public final String getFromAddress() {
        if (this.sender == null) {
            return "";
        }
        return this.sender.getAddress();
    }
    
    /**
     * Returns the part of string 0 after its first tab: "abc\tdef" gives "def". Without a tab, or
     * with a tab as the last character, the result is empty.
     */
    public final String getSecondaryText() {
        final String value;
        final int index;
        if ((index = (value = this.getString((byte) 0)).indexOf('\t')) < 0 || index > value.length() - 1) {
            return "";
        }
        return value.substring(index + 1);
    }
    
    /**
     * Keeps the text before the first tab and replaces everything after it: "abc\told" with "new"
     * becomes "abc\tnew", and "abc" becomes "abc\tnew". isSameMessage compares string 0 exactly,
     * so this changes what matches.
     */
    public final void setSecondaryText(final String s) {
        final String value;
        final int index;
        String substring;
        if ((index = (value = this.getString((byte) 0)).indexOf('\t')) >= 0 && index < value.length()) {
            substring = value.substring(0, index);
        } else {
            substring = value;
        }
        this.setString((byte) 0, new StringBuffer().append(substring).append('\t').append(s).toString());
    }
    
    /**
     * Joins the bare addresses with commas for the summary, whereas getToText joins display text
     * from getText.
     */
    private String joinToAddresses() {
        final Vector vector2;
        if ((vector2 = this.toList) == null) {
            return "";
        }
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < vector2.size(); ++i) {
            vector.addElement(((Address) vector2.elementAt(i)).getAddress());
        }
        return StringUtil.join(vector, ",");
    }
    
    /**
     * Comma-joined display text of the To list, or empty when the list is null.
     */
    public final String getToText() {
        final Vector<String> vector = new Vector<String>();
        final Vector vector2;
        if ((vector2 = this.toList) == null) {
            return "";
        }
        for (int i = 0; i < vector2.size(); ++i) {
            vector.addElement(((Address) vector2.elementAt(i)).getText((byte) 0));
        }
        return StringUtil.join(vector, ",");
    }
    
    public final String getCcText() {
        final Vector<String> vector = new Vector<String>();
        final Vector vector2;
        if ((vector2 = this.ccList) == null) {
            return "";
        }
        for (int i = 0; i < vector2.size(); ++i) {
            vector.addElement(((Address) vector2.elementAt(i)).getText((byte) 0));
        }
        return StringUtil.join(vector, ",");
    }
    
    public final String getBccText() {
        final Vector<String> vector = new Vector<String>();
        final Vector vector2;
        if ((vector2 = this.bccList) == null) {
            return "";
        }
        for (int i = 0; i < vector2.size(); ++i) {
            vector.addElement(((Address) vector2.elementAt(i)).getText((byte) 0));
        }
        return StringUtil.join(vector, ",");
    }
    
    /**
     * Maps status codes 0 to 7 to translated labels and any other value to an empty string. Code 6
     * joins two translated strings in the form "A (B)".
     */
    public final String getStatusText() {
        switch (this.getByte((byte) 0)) {
            case 0: {
                return Localizer.translate("Unread");
            }
            case 1: {
                return Localizer.translate("Read");
            }
            case 2: {
                return Localizer.translate("Replied");
            }
            case 3: {
                return Localizer.translate("Delivered");
            }
            case 4: {
                return Localizer.translate("Draft");
            }
            case 5: {
                return Localizer.translate("Pending");
            }
            case 6: {
                return new StringBuffer().append(Localizer.translate("Sending failed")).append(" (").append(Localizer.translate("Attachments not accessible")).append(")").toString();
            }
            case 7: {
                return Localizer.translate("Sending failed");
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Uses the same codes as getStatusText. Pending (5) shows the sent icon, both failure codes
     * share one icon, and unknown codes get the blank icon.
     */
    private Image getStatusIcon() {
        switch (this.getByte((byte) 0)) {
            case 0: {
                return EmailIcons.getImage(EmailIcons.plainIcon);
            }
            case 1: {
                return EmailIcons.getImage(EmailIcons.readIcon);
            }
            case 2: {
                return EmailIcons.getImage(EmailIcons.repliedIcon);
            }
            case 3: {
                return EmailIcons.getImage(EmailIcons.deliveredIcon);
            }
            case 4: {
                return EmailIcons.getImage(EmailIcons.draftIcon);
            }
            case 5: {
                return EmailIcons.getImage(EmailIcons.sentIcon);
            }
            case 6:
            case 7: {
                return EmailIcons.getImage(EmailIcons.failedIcon);
            }
            default: {
                return Resources.blankIcon;
            }
        }
    }
    
    /**
     * Codes 0, 1 and 2 (unread, read, replied) count as received mail.
     */
    public final boolean isReceived() {
        final byte status;
        return (status = this.getByte((byte) 0)) == 1 || status == 0 || status == 2;
    }
    
    /**
     * Pending (5) is grouped with the two failure codes 6 and 7.
     */
    public final boolean isFailed() {
        final byte status;
        return (status = this.getByte((byte) 0)) == 5 || status == 7 || status == 6;
    }
    
    /**
     * Each address setter refreshes string 2, so the summary stays in step with the addresses and
     * the current status.
     */
    private void setSender(final Address sender) {
        this.sender = sender;
        this.setString((byte) 2, this.getAddressSummary());
    }
    
    public final void setToList(final Vector toList) {
        this.toList = toList;
        this.setString((byte) 2, this.getAddressSummary());
    }
    
    public final void setCcList(final Vector ccList) {
        this.ccList = ccList;
        this.setString((byte) 2, this.getAddressSummary());
    }
    
    public final void setBccList(final Vector bccList) {
        this.bccList = bccList;
        this.setString((byte) 2, this.getAddressSummary());
    }
    
    // Received mail shows the sender, anything else its recipients
    private String getAddressSummary() {
        if (this.isReceived()) {
            return this.getFromAddress();
        }
        return this.joinToAddresses();
    }

    /**
     * Truncates like writeTo: 59,999 ms gives 59.
     */
    public final int getTimestampSeconds() {
        return (int) (this.getLong((byte) 0) / 1000L);
    }

    public final Image getIcon() { return this.getStatusIcon(); }
    
    /**
     * Byte slot 2 holds the attachment count set by readFrom or setHeaderBytes.
     */
    public final Image getBadgeIcon() {
        if (this.getByte((byte) 2) > 0) {
            return EmailIcons.getImage(EmailIcons.attIcon);
        }
        return super.getBadgeIcon();
    }
    
    /**
     * Shows only the time for a message from the current day and the date otherwise, judged
     * against the clock when the label is first built.
     */
    private void updateDateLabel() {
        final long currentTimeMillis;
        final long timestamp;
        if (TimeFormat.isSameDay(currentTimeMillis = System.currentTimeMillis(), timestamp = this.getLong((byte) 0))) {
            this.dateLabel = TimeFormat.formatTime(timestamp);
            return;
        }
        this.dateLabel = TimeFormat.formatDate(timestamp);
    }
    
    /**
     * Index 0 gives the address summary, index 1 string 1, and any other index an empty string.
     */
    public final String getHeaderText(final int n) {
        if (n == 0) {
            return this.getString((byte) 2);
        }
        if (n == 1) {
            return this.getString((byte) 1);
        }
        return "";
    }
    
    /**
     * Built on first use and then cached for later calls.
     */
    public final String getDateLabel() {
        if (this.dateLabel == null) {
            this.updateDateLabel();
        }
        return this.dateLabel;
    }
    
    public final byte getKind() { return (byte) 2; }
    
    /**
     * String 0 must match exactly, while string 3 only has to pass StringUtil.equalsIgnoreCase.
     */
    public final boolean isSameMessage(final MessageItem item) {
        if (!(item instanceof Email)) {
            return false;
        }
        final Email email = (Email) item;
        final String text = this.getString((byte) 0);
        final String otherText = email.getString((byte) 0);
        final String key = this.getString((byte) 3);
        final String otherKey = email.getString((byte) 3);
        // Two Emails match only when string 0 is equal and string 3 equals the other ignoring
        // case; any other MessageItem never matches.
        if (!StringUtil.isEqual(otherText, text) || !StringUtil.equalsIgnoreCase(key, otherKey)) {
            return false;
        }
        return true;
    }
}
