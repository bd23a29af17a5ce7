/*
 * Loads translated UI strings from bundled key=value resource files into one table and returns
 * them by key, falling back to the key itself. The static initializer reads app properties for the
 * name, version and website. When those properties differ from the defaults, lookupString rewrites
 * the default brand and website inside translations. loadStrings must run before translate returns
 * translations, and it builds the day and month arrays from the table at that point.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public final class Localizer {

	public static final String defaultDomain;
	public static String midletName;
	public static String midletVersion;
	public static String fullVersion;
	public static String website;
	private static boolean nameReplaced;
	private static boolean websiteReplaced;

	private static Hashtable strings;
	public static String dayNames[];
	public static String monthNames[];

	public static void loadStrings() {
		readStringsFile("/lang.txt", strings, null);
		// The second file goes into the same table, so its keys replace matching keys from the
		// first.
		readStringsFile("/langext.txt", strings, null);
		loadDateNames();
	}

	private static void readStringsFile(String filename, Hashtable table, Vector vector) {
		InputStream inputstream;

		if ((inputstream = MORANGE.instance.getClass().getResourceAsStream(filename)) == null) {
			return;
		}

		InputStreamReader reader;

		try {
			reader = new InputStreamReader(inputstream, "UTF-8");
		} catch (Exception ex) {
			reader = new InputStreamReader(inputstream);
		}
		try {
			StringBuffer stringbuffer = new StringBuffer();
			String key = null;

			char ch;
			while ((ch = (char) reader.read()) != '\uFFFF') {
				// A '#' at the start of a line skips everything up to and including the newline.
				if (ch == '#' && stringbuffer.length() == 0) {
					while (ch != '\n' && ch != '\uFFFF') {
						ch = (char) reader.read();
					}

					continue;
				}
				// Only the first '=' on a line splits the key from the value; any later '=' stays
				// in the value.
				if (ch == '=' && key == null) {
					key = stringbuffer.toString();
					stringbuffer.delete(0, stringbuffer.length());
					continue;
				}

				// A backslash followed by n gives a newline, by a backslash gives one backslash,
				// and by '=' gives an equals sign. Any other escaped character is dropped.
				if (ch == '\\') {
					ch = (char) reader.read();
					if (ch == 'n') {
						stringbuffer.append('\n');
						continue;
					}
					if (ch == '\\') {
						stringbuffer.append('\\');
						continue;
					}
					if (ch == '=') {
						stringbuffer.append('=');
					}
					continue;
				}

				// An entry is stored only when its newline is reached and only if its key is
				// non-empty. '\r' is skipped, so CRLF files parse the same way.
				if (ch == '\n') {
					if (!StringUtil.isEmpty(key)) {
						table.put(key, stringbuffer.toString());
						if (vector != null) {
							vector.addElement(key);
						}
					}
					stringbuffer.delete(0, stringbuffer.length());
					key = null;
					continue;
				}
				if (ch != '\r') {
					stringbuffer.append(ch);
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	public static String translate(String key) {
		return lookupString(strings, key);
	}

	private static String lookupString(Hashtable table, String key) {
		String found = StringUtil.orDefault((String) table.get(key), key);

		// substitute the configured application name and website for the default brand
		if (nameReplaced && key.indexOf("Vendor") >= 0 && found.indexOf(midletName) < 0) {
			String brand = null;
			if (found.indexOf("Vendor") >= 0) {
				brand = "Vendor";
			} else if (found.indexOf("\u5382\u5546") >= 0) {
				brand = "\u5382\u5546";
			}

			if (!StringUtil.isEmpty(brand)) {
				found = StringUtil.replace(found, brand, midletName);
				// The rewritten text is cached in the table, and the indexOf(midletName) test then
				// skips it on later calls.
				table.put(key, found);
			}
		}

		if (websiteReplaced && key.indexOf("www.vendor.example") >= 0 && found.indexOf(website) < 0) {
			String site = null;
			if (found.indexOf("www.vendor.example") >= 0) {
				site = "www.vendor.example";
			} else if (found.indexOf("www.vendor-cn.example") >= 0) {
				site = "www.vendor-cn.example";
			}

			found = StringUtil.replace(found, site, website);
			table.put(key, found);
		}

		return found;
	}

	private static void loadDateNames() {
		dayNames = new String[] { translate("Sun"), translate("Mon"), translate("Tue"), translate("Wed"), translate("Thu"), translate("Fri"), translate("Sat") };

		monthNames = new String[] { translate("Jan"), translate("Feb"), translate("Mar"), translate("Apr"), translate("May"), translate("Jun"), translate("Jul"), translate("Aug"), translate("Sep"), translate("Oct"), translate("Nov"), translate("Dec") };
	}

	static {
		defaultDomain = StringUtil.orDefault(MORANGE.instance.getAppProperty("DefaultDomain"), "@vendor.example");

		midletName = MORANGE.instance.getAppProperty("MIDlet-Name");
		midletVersion = MORANGE.instance.getAppProperty("MIDlet-Version");
		website = MORANGE.instance.getPropertyOrDefault("Website", "www.vendor.example");

		String subVersion = MORANGE.instance.getPropertyOrDefault("SubV", "");

		// A version V with SubV S gives "V S"; an empty SubV leaves just V.
		fullVersion = midletVersion + (subVersion.equals("") ? "" : " " + subVersion);
		nameReplaced = !"Vendor".equals(midletName);
		websiteReplaced = !"www.vendor.example".equals(website);

		strings = new Hashtable();
	}
}
