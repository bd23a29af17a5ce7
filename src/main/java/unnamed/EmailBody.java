/*
 * Reads and writes an email body record, using the int slots that FieldRecord provides for the two
 * leading values. The stream constructor reads the fields in the same order that writeTo writes
 * them, so a change to one must be matched in the other. writeEmpty produces the same shape with
 * every value zero, for a record that has no content. Each I/O failure is logged and then
 * swallowed, so a failed read leaves the later fields unset.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Email body record with two int slots. The layout is two ints followed by the body as int-prefixed bytes.
 */
public final class EmailBody extends FieldRecord
{
    public String body;
    
    /**
     * Two slots, matching the two ints that readFrom and writeTo move through setInt and getInt.
     */
    public final byte getIntCount() {
        return 2;
    }
    
    public EmailBody() {
    }
    
    public EmailBody(final InputStream inputStream) {
        this.readFrom(inputStream);
    }
    
    private void readFrom(final InputStream inputStream) {
        try {
            this.setInt((byte)0, CommonUtils.readInt(inputStream));
            this.setInt((byte)1, CommonUtils.readInt(inputStream));
            this.body = StringUtil.fromBytes(CommonUtils.readIntPrefixedBytes(inputStream));
        }
        catch (Exception ex) {
            MORANGE.instance.logger.log("EmailBody.fromBytes: " + ex);
		}
    }
    
    /**
     * Writes three zero ints: one for each of the two slots, then a zero in the place where
     * writeTo puts the int-prefixed body.
     */
    public static void writeEmpty(final OutputStream outputStream) {
        try {
            CommonUtils.writeInt(outputStream, 0);
            CommonUtils.writeInt(outputStream, 0);
            CommonUtils.writeInt(outputStream, 0);
        }
        catch (Exception ex) {
            MORANGE.instance.logger.log("EmailBody.emptyToBytes: " + ex);
		}
    }
    
    public final void writeTo(final OutputStream outputStream) {
        try {
            CommonUtils.writeInt(outputStream, this.getInt((byte)0));
            CommonUtils.writeInt(outputStream, this.getInt((byte)1));
            CommonUtils.writeIntPrefixedBytes(outputStream, StringUtil.toBytes(this.body));
        }
        catch (Exception ex) {
            MORANGE.instance.logger.log("EmailBody.toBytes: " + ex);
		}
    }
}
