package unnamed;

/**
 * Owner of a PropertyStore: how many strings, ints, longs, bytes and booleans it holds, plus the
 * hooks run on its first acquire (reset) and on its release to zero (advance).
 */
public interface PropertyOwner {

	public abstract byte getStringCount();

	public abstract byte getIntCount();

	public abstract byte getLongCount();

	public abstract byte getByteCount();

	public abstract byte getBoolCount();

	public abstract void reset();

	public abstract void advance();

}
