package unnamed;

/**
 * An entry kept as a record: its header and data bytes, its record id, and the server's id, which
 * getId gives when it is set (the record id otherwise).
 */
public interface StoredRecord {

  /**
   * Shared one-byte array; any writer changes it for every user.
   */
  public final static byte[] SINGLE_BYTE = new byte[1];

  public abstract void setRecordId(int id);

  public abstract int getRecordId();

  public abstract int getId();

  public abstract void setServerId(int id);

  public abstract void setHeaderBytes(byte[] data);

  public abstract byte[] getHeaderBytes();

  public abstract void setDataBytes(byte[] data);

  public abstract byte[] getDataBytes();

}
