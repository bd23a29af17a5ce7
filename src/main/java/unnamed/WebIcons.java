package unnamed;

public final class WebIcons extends Resources
{

	/**
	 * New objects serve as icon keys, and the static block ties each key to its image path.
	 */
	public static Object webIcon = new Object();

	public static Object defaultIcon = defaultKey;

	public static Object newTabIcon = new Object();

	static
	{
		registerIcon(webIcon, "/web/_icon.png");
		registerIcon(newTabIcon, "/web/newtab.png");
	}
}
