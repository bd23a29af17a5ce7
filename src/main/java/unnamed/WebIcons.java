/*
 * Registers web icon image keys at class load; defaultIcon reuses webIcon's key.
 */
package unnamed;

public final class WebIcons extends Resources
{

	public static Object webIcon = new Object();

	public static Object defaultIcon = webIcon;

	public static Object newTabIcon = new Object();

	static
	{
		registerImage(webIcon, "/web/_icon.png");
		registerImage(newTabIcon, "/web/newtab.png");
	}
}
