package unnamed;

public final class EmailIcons extends Resources {

  public static Object attIcon = new Object();

  /**
   * Uses the shared empty icon, so it gets no image of its own.
   */
  public static Object plainIcon = emptyIcon;

  public static Object readIcon = new Object();

  public static Object repliedIcon = new Object();

  public static Object sentIcon = new Object();

  public static Object deliveredIcon = new Object();

  public static Object draftIcon = new Object();

  public static Object failedIcon = new Object();

  public static Object defaultIcon = new Object();

  /**
   * Also the shared empty icon, same object as plainIcon.
   */
  public static Object blankIcon = emptyIcon;

  static {
    // Only icons created here are registered; plainIcon and blankIcon stay empty.
    addIcon(attIcon, "/email/att.png");
    addIcon(readIcon, "/email/read.png");
    addIcon(repliedIcon, "/email/replied.png");
    addIcon(sentIcon, "/email/sent.png");
    addIcon(deliveredIcon, "/email/delivered.png");
    addIcon(draftIcon, "/email/draft.png");
    addIcon(failedIcon, "/email/failed.png");
    addIcon(defaultIcon, "/email/_icon.png");
  }

}
