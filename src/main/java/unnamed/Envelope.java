/*
 * A status header record: two ints, a third int that is not kept and, when the status is nonzero,
 * a byte-prefixed text; when written, a chained payload can follow. The stream constructor parses
 * the header and keeps the stream in input so the caller can read what follows. isOk and getValue
 * treat int 0 as the status.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Envelope extends FieldRecord implements Payload {

  public InputStream input;

  public Payload next;

  public final byte getStringCount() { return 1; }

  public final byte getIntCount() { return 2; }

  public final byte getBoolCount() { return 1; }

  public Envelope(InputStream stream) throws IOException {
    readFrom(stream);
  }

  public Envelope() {
  }

  /**
   * Builds a header with status 0 that carries value; writeTo writes next right after it.
   */
  public Envelope(int value, Payload next) {
    setInt((byte) 0, 0);
    setInt((byte) 1, value);
    this.next = next;
  }

  public final boolean isOk() {
    if ((getInt((byte) 0)) == 0)
      return true;
    else
      return false;
  }

  public final int getValue() {
    if ((getInt((byte) 0)) == 0)
      return getInt((byte) 1);
    else
      return -1;
  }

  private void readFrom(InputStream stream) throws IOException {
    input = stream;

    setInt((byte) 0, CommonUtils.readInt(stream));
    setInt((byte) 1, CommonUtils.readInt(stream));
    // The third int is read to keep the stream aligned and is not stored; writeTo writes 0 in its
    // place.
    CommonUtils.readInt(stream);
    if ((getInt((byte) 0)) != 0) {
      String errorMsg;
      if (!StringUtil.isEmpty(errorMsg = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(stream)))) {
        // A leading '-' is dropped, so "-Busy." becomes "Busy" with bool 0 set.
        if (errorMsg.startsWith("-")) {
          errorMsg = errorMsg.substring(1);
        }
        // a trailing '.' is stripped and sets flag 0
        if (errorMsg.endsWith(".")) {
          errorMsg = errorMsg.substring(0, errorMsg.length() - 1);
          setBool((byte) 0, true);
        }
      }
      setString((byte) 0, errorMsg);
    }
  }

  public final void writeTo(OutputStream stream) throws IOException {
    CommonUtils.writeInt(stream, getInt((byte) 0));
    CommonUtils.writeInt(stream, getInt((byte) 1));
    CommonUtils.writeInt(stream, 0);
    if ((getInt((byte) 0)) != 0) {
      CommonUtils.writeBytePrefixedBytes(stream, StringUtil.toBytes(getString((byte) 0)));
    }
    if (next != null) {
      next.writeTo(stream);
    }
  }

  public final byte[] toBytes() {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try {
      writeTo(stream);
      return CommonUtils.toByteArrayAndClose(stream);
    } catch (Exception e) {
      MORANGE.instance.logger.log(new StringBuffer().append("MPTB: ").append(e).toString());
      return null;
    }
  }

}
