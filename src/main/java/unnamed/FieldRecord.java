package unnamed;

/**
 * A record of typed fields keyed by byte, all delegated to one PropertyStore; the type getters
 * return 0 unless a subclass overrides the non-final ones.
 */
public abstract class FieldRecord implements PropertyOwner {

	public PropertyStore store = new PropertyStore(this);

	/**
	 * Intentionally empty; subclasses cannot override this method.
	 */
	public final void reset() {
	}

	public final void advance() {
	}

	public byte getStringCount() {
		return 0;
	}

	public byte getIntCount() {
		return 0;
	}

	public final byte getLongCount() {
		return 0;
	}

	public final byte getByteCount() {
		return 0;
	}

	public byte getBoolCount() {
		return 0;
	}

	public final String getString(byte key) {
		return store.getString(key);
	}

	public final void setString(byte key, String value) {
		store.setString(key, value);
	}

	public final int getInt(byte key) {
		return store.getInt(key);
	}

	public final void setInt(byte key, int value) {
		store.setInt(key, value);
	}

	public final boolean getBool(byte key) {
		return store.getBool(key);
	}

	public final void setBool(byte key, boolean value) {
		store.setBool(key, value);
	}
}
