package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/** JSR-75 file picker: roots, folders and the files with the wanted extensions; the chosen file goes to a FileReceiver. */
public final class FileBrowser extends MessageListScreen implements Runnable {
    private static FileBrowser browser;
    private FileReceiver target;
    private String[] extensions;
    /** The folder shown, such as "c/photos/"; null while the roots are shown. */
    private String path;
    private FileEntry pending;

    private FileBrowser() {
        super(Localizer.translate("Select a file"), null, false);
    }

    public static boolean isSupported() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    public static synchronized FileBrowser getBrowser() {
        if (browser == null) {
            browser = new FileBrowser();
        }
        return browser;
    }

    /** Shows the roots; the file picked is handed to target.writeBytes(name, bytes). */
    public final void open(FileReceiver target, String[] extensions) {
        this.target = target;
        this.extensions = extensions;
        path = null;
        onShow();
        enter(null);
    }

    public final boolean handleItemAction(ViewItem item) {
        enter((FileEntry) item.data);
        return true;
    }

    /** File access runs off the event thread, as a phone may ask the user for permission. */
    private void enter(FileEntry entry) {
        pending = entry;
        new Thread(this).start();
    }

    public final void run() {
        FileEntry entry = pending;
        try {
            if (entry == null) {
                list(path);
            } else if (entry.name.equals("..")) {
                int end = path.lastIndexOf('/', path.length() - 2);
                list(end < 0 ? null : path.substring(0, end + 1));
            } else if (entry.isDirectory()) {
                list((path == null ? "" : path) + entry.name);
            } else {
                FileConnection file = (FileConnection) Connector.open("file:///" + path + entry.name, Connector.READ);
                byte[] data;
                try {
                    InputStream in = file.openInputStream();
                    data = CommonUtils.readAllBytes(in);
                    in.close();
                } finally {
                    file.close();
                }
                FileReceiver receiver = target;
                target = null;
                onHide();
                receiver.writeBytes(entry.name, data);
            }
        } catch (Exception e) {
            showMessage(e.toString(), 1);
        }
    }

    /** Shows a folder such as "c/photos/" (null: the roots): folders first, then the files with a wanted extension. */
    private void list(String folder) throws Exception {
        Vector entries = new Vector();
        Enumeration names;
        if (folder == null) {
            names = FileSystemRegistry.listRoots();
        } else {
            CommonUtils.insertSorted(entries, new FileEntry("..", null), -1);
            FileConnection connection = (FileConnection) Connector.open("file:///" + folder, Connector.READ);
            try {
                names = connection.list();
            } finally {
                connection.close();
            }
        }
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (folder == null && !name.endsWith("/")) {
                name = name + "/";
            }
            if (name.endsWith("/") || hasExtension(name)) {
                CommonUtils.insertSorted(entries, new FileEntry(name, null), -1);
            }
        }
        path = folder;
        setSuspended(false);
        clearItems();
        setTitle(folder == null ? Localizer.translate("Select a file") : folder);
        for (int i = 0; i < entries.size(); i++) {
            FileEntry entry = (FileEntry) entries.elementAt(i);
            addItem(new ListItemView(this, entry.name, null, null, 1, null, null)).setData(entry).setLabel("URL");
        }
        pendingSelectIndex = 0;
        setSuspended(true);
    }

    private boolean hasExtension(String name) {
        String lower = name.toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (lower.endsWith(extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
