package unnamed;

/**
 * Byte buffer operations with offset, limit and position.
 */
public interface ByteBuffers {

  /**
   * Shared one-byte array; any writer changes it for every user.
   */
  public final static byte[] SINGLE_BYTE = new byte[1];

  public abstract void setOffset(int offset);

  public abstract int getLength();

  public abstract int getPosition();

  public abstract void setLimit(int limit);

  public abstract void fill(byte[] data);

  public abstract byte[] toArray();

  public abstract void append2(byte[] data);

  public abstract byte[] copyOf();

}
