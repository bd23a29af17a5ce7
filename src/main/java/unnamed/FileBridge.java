package unnamed;

import javax.microedition.lcdui.Image;

// Stores the global instance of this class:
public final class FileBridge implements FileService {
    /**
     * Set by create() and cleared by destroy().
     */
    public static FileBridge instance;

    public FileBridge() {
        ServiceRegistry.register(this);
    }

    public static void destroy() {
        ServiceRegistry.unregister(instance);
        instance = null;
    }

    /**
     * Does nothing once an instance exists, so registration happens only once.
     */
    public static void create() {
        if (instance != null) {
            return;
        }
        instance = new FileBridge();
    }

    public final String getName() {
        return "FilesInterface";
    }

    public final void registerHandler(PromptListener handler) {
        FilesScreens.getInstance().setHandler(handler);
    }

    /**
     * enqueue and cancel both build the item here, so equal arguments give items with equal
     * fields.
     */
    private static FileItem createCommand(String title, String fileName, int kind) {
        final FileItem fileItem = new FileItem();
        fileItem.setText((byte)2, ".");
        fileItem.setText((byte)0, title);
        fileItem.setName(fileName);
        fileItem.setInt((byte)0, kind);
        return fileItem;
    }

    public final void enqueue(String title, String fileName, int kind) {
        FilesScreens.getInstance().openItem(createCommand(title, fileName, kind), false, Screen.navigator.activeScreen);
    }

    public final void cancel(String title, String fileName, int kind) {
        FilesScreens.getInstance().removeItem(createCommand(title, fileName, kind));
    }

    public final Image loadImage(String pathWithName) {
        return FileItem.iconFor(pathWithName);
    }
}
