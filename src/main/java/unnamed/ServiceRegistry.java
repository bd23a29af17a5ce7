package unnamed;

import java.util.Hashtable;

public final class ServiceRegistry {
	private static Hashtable services;

	static {
		ServiceRegistry.services = new Hashtable();
	}

	private ServiceRegistry() {
	}

	/**
	 * Keys that are empty or already present are ignored, so the first object registered under a
	 * key keeps it.
	 */
	public static void register(final Keyed service) {
		if (StringUtil.isEmpty(service.getName())) {
			return;
		}
		if (ServiceRegistry.services.contains(service) || ServiceRegistry.services.containsKey(service.getName())) {
			return;
		}
		ServiceRegistry.services.put(service.getName(), service);
	}

	public static Object get(final String name) {
		return ServiceRegistry.services.get(name);
	}

	/**
	 * Removes by key, so it also removes a different object that was registered under that key.
	 */
	public static void unregister(final Keyed service) {
		if (service == null) {
			return;
		}
		if (StringUtil.isEmpty(service.getName())) {
			return;
		}
		ServiceRegistry.services.remove(service.getName());
	}
}
