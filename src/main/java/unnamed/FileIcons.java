/*
 * Declares file-type icon keys and registers an image path for each in a static initializer when
 * the class loads; appIcon gets the _icon image.
 */
package unnamed;

public final class FileIcons extends Resources {

  public static Object appIcon = new Object();

  public static Object docIcon = new Object();

  public static Object xlsIcon = new Object();

  public static Object txtIcon = new Object();

  public static Object imgIcon = new Object();

  public static Object mospaceIcon = new Object();

  static {
    registerImage(docIcon, "/files/doc.png");
    registerImage(xlsIcon, "/files/xls.png");
    registerImage(imgIcon, "/files/img.png");
    registerImage(txtIcon, "/files/txt.png");
    registerImage(mospaceIcon, "/files/mospace.png");
    registerImage(appIcon, "/files/_icon.png");

  }

}
