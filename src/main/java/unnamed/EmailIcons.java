/*
 * Declares email status icons as static key objects and registers an image path for each when the
 * class loads. plainIcon and blankIcon reuse the inherited emptyIcon and get no image of their
 * own.
 */
package unnamed;

public final class EmailIcons extends Resources {

  public static Object attIcon = new Object();

  public static Object plainIcon = emptyIcon;

  public static Object readIcon = new Object();

  public static Object repliedIcon = new Object();

  public static Object sentIcon = new Object();

  public static Object deliveredIcon = new Object();

  public static Object draftIcon = new Object();

  public static Object failedIcon = new Object();

  public static Object defaultIcon = new Object();

  public static Object blankIcon = emptyIcon;

  static {
    registerImage(attIcon, "/email/att.png");
    registerImage(readIcon, "/email/read.png");
    registerImage(repliedIcon, "/email/replied.png");
    registerImage(sentIcon, "/email/sent.png");
    registerImage(deliveredIcon, "/email/delivered.png");
    registerImage(draftIcon, "/email/draft.png");
    registerImage(failedIcon, "/email/failed.png");
    registerImage(defaultIcon, "/email/_icon.png");
  }

}
