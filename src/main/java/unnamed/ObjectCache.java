package unnamed;

import java.util.Hashtable;

public final class ObjectCache {
	private static Hashtable cache;

	static {
		ObjectCache.cache = new Hashtable();
	}

	private ObjectCache() {
	}

	/**
	 * Keys that are empty or already present are ignored, so the first object registered under a
	 * key keeps it.
	 */
	public static void register(final Keyed keyed) {
		if (StringUtil.isEmpty(keyed.getName())) {
			return;
		}
		if (ObjectCache.cache.contains(keyed) || ObjectCache.cache.containsKey(keyed.getName())) {
			return;
		}
		ObjectCache.cache.put(keyed.getName(), keyed);
	}

	public static Object get(final String s) {
		return ObjectCache.cache.get(s);
	}

	/**
	 * Removes by key, so it also removes a different object that was registered under that key.
	 */
	public static void unregister(final Keyed keyed) {
		if (keyed == null) {
			return;
		}
		if (StringUtil.isEmpty(keyed.getName())) {
			return;
		}
		ObjectCache.cache.remove(keyed.getName());
	}
}
