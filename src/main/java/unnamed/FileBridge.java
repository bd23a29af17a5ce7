/*
 * Provides the "FilesInterface" service by forwarding to the FilesScreens singleton and to
 * FileItem. create keeps one instance registered with ServiceRegistry, and destroy unregisters it
 * and clears the reference.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** The files component's "FilesInterface" service (FileService), kept in one instance. */
public final class FileBridge implements FileService {
    public static FileBridge instance;

    public FileBridge() {
        ServiceRegistry.register(this);
    }

    public static void destroy() {
        ServiceRegistry.unregister(instance);
        instance = null;
    }

    public static void create() {
        // Repeated calls keep the first instance.
        if (instance != null) {
            return;
        }
        instance = new FileBridge();
    }

    public final String getName() {
        return "FilesInterface";
    }

    public final void registerHandler(PromptListener handler) {
        // Hands the listener to the files screens, which replace any earlier one.
        FilesScreens.getInstance().setHandler(handler);
    }

    /**
     * openFile and cancel both build the item here, so equal arguments give items with equal
     * fields.
     */
    private static FileItem createItem(String folder, String fileName, int size) {
        final FileItem fileItem = new FileItem();
        fileItem.setText((byte)2, ".");
        fileItem.setText((byte)0, folder);
        fileItem.setName(fileName);
        fileItem.setInt((byte)0, size);
        return fileItem;
    }

    public final void openFile(String folder, String fileName, int size) {
        // Opens the item from the active screen, with false passed as the second argument.
        FilesScreens.getInstance().openItem(createItem(folder, fileName, size), false, Screen.navigator.activeScreen);
    }

    public final void cancel(String folder, String fileName, int size) {
        // Cancels requests for an item built from the same arguments as openFile's.
        FilesScreens.getInstance().cancelRequests(createItem(folder, fileName, size));
    }

    public final Image loadImage(String pathWithName) {
        // Picks the icon from the path and name string.
        return FileItem.iconFor(pathWithName);
    }
}
