package unnamed;

/**
 * Icons for file types, registered from bundled images on class load.
 */
public final class FileIcons extends Resources {

  public static Object appIcon = new Object();

  public static Object docIcon = new Object();

  public static Object xlsIcon = new Object();

  public static Object txtIcon = new Object();

  public static Object imgIcon = new Object();

  public static Object mospaceIcon = new Object();

  static {
    addIcon(docIcon, "/files/doc.png");
    addIcon(xlsIcon, "/files/xls.png");
    addIcon(imgIcon, "/files/img.png");
    addIcon(txtIcon, "/files/txt.png");
    addIcon(mospaceIcon, "/files/mospace.png");
    // appIcon is registered last and uses the folder's default image.
    addIcon(appIcon, "/files/_icon.png");

  }

}
