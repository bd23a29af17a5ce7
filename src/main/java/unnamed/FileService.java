package unnamed;

import javax.microedition.lcdui.Image;

/** The files component's service for other components, registered as "FilesInterface" (FileBridge). */
public interface FileService extends Keyed {
    /** Receives the outcome of each file opened through openFile. */
    void registerHandler(PromptListener handler);

    /** Opens a file of the user's MoSpace: its folder path, name and size. */
    void openFile(String folder, String fileName, int size);

    /** Drops a file enqueued with the same arguments whose reply has not come yet. */
    void cancel(String folder, String fileName, int size);

    /** The icon of a file's type, by its name. */
    Image loadImage(String pathWithName);
}
