package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The files component: roots (MoSpace, your computer, shared by others), folders and files, opened
 * text and images, and sharing, as FileCommands on channel 6.
 */
public final class FilesScreens extends MessageListScreen implements AppComponent, PayloadCodec, TextInputListener {
    /**
     * FileCommand's channel. On 16 FileCommand reads every root as the user's own (it puts the
     * username in each root's folder), which would hide "Shared by"; 6 keeps each root's owner.
     */
    public static final int CHANNEL = 6;
    /** How much of a text file the list opens (getPartial). */
    private static final int TEXT_PART = 16384;
    private static FilesScreens instance;

    private final Command shareCommand = new Command(Localizer.translate("Share"), Command.ITEM, 2);
    private PromptListener handler;
    /** Requests waiting for their reply: request id -> {FileItem or null, Screen to return to, Boolean: for the handler}. */
    private final Hashtable pending = new Hashtable();
    /** The folder listed now (path, owner, and the path of its root); path null while the roots are listed. */
    private String path, owner, rootPath;
    private FileItem mospace;

    private FilesScreens() {
        super(Localizer.translate("Files"), null, false);
        MORANGE.instance.session.dispatcher.addHandler(CHANNEL, this);
        SettingsScreen.getInstance().addLink(this, getTitle());
        FileBridge.create();
    }

    public static synchronized FilesScreens getInstance() {
        if (instance == null) {
            instance = new FilesScreens();
        }
        return instance;
    }

    public static AppComponent getScreen() {
        return getInstance();
    }

    /** Undoes the constructor's registrations and clears the singleton; returns the old instance. */
    public static AppComponent release() {
        if (instance == null) {
            return null;
        }
        MORANGE.instance.session.dispatcher.removeHandler(CHANNEL, instance);
        SettingsScreen.getInstance().removeLink(instance);
        FileBridge.destroy();
        FilesScreens previous = instance;
        instance = null;
        return previous;
    }

    public final void setHandler(PromptListener handler) {
        this.handler = handler;
    }

    public final void setUser(String username) {
        pending.clear();
        path = null;
        mospace = null;
    }

    public final void activate() {
    }

    public final void stop() {
        pending.clear();
    }

    public final void pause() {
    }

    public final String getTitle() {
        return Localizer.translate("Files");
    }

    /** Shows the list from its roots. */
    public final void open() {
        onShow();
        if (requireOnline()) {
            listRoots();
        }
    }

    private void send(String command, Vector args, FileItem item, Screen back) {
        send(command, args, item, back, false);
    }

    private void send(String command, Vector args, FileItem item, Screen back, boolean toHandler) {
        String id = CommonUtils.nextUniqueId();
        pending.put(id, new Object[] {item, back, new Boolean(toHandler)});
        MORANGE.instance.session.sendRequest(id, CHANNEL, 0, new FileCommand((byte) 1, command, args), null);
    }

    private static Vector args(String a, String b, String c) {
        Vector v = new Vector();
        v.addElement(a);
        v.addElement(b);
        if (c != null) {
            v.addElement(c);
        }
        return v;
    }

    private void listRoots() {
        path = null;
        send("ls -root", null, null, this);
    }

    private void list(String folderPath, String folderOwner) {
        path = folderPath;
        owner = folderOwner;
        send("ls", args(folderPath, folderOwner, null), null, this);
    }

    /**
     * Asks for a file; its reply opens it over back (text or image), or shows FileCommand's error
     * text there. partial asks for the first part only.
     */
    public final void openItem(FileItem item, boolean partial, Screen back) {
        Vector v = args(item.getString((byte) 0), item.getString((byte) 2), item.getString((byte) 1));
        if (partial && item.getContentType() == 1) {
            v.addElement("0");
            v.addElement(String.valueOf(TEXT_PART));
            send("getPartial -c", v, item, back);
        }
        else {
            send("get -c", v, item, back, !partial);
        }
    }

    /** Cancels the requests for a file with the same folder, name, owner and size as item. */
    public final void cancelRequests(FileItem item) {
        synchronized (pending) {
            for (Enumeration e = pending.keys(); e.hasMoreElements(); ) {
                Object key = e.nextElement();
                FileItem other = (FileItem) ((Object[]) pending.get(key))[0];
                if (other != null && StringUtil.isEqual(other.getString((byte) 0), item.getString((byte) 0))
                        && StringUtil.isEqual(other.getString((byte) 1), item.getString((byte) 1))
                        && StringUtil.isEqual(other.getString((byte) 2), item.getString((byte) 2))
                        && other.getInt((byte) 0) == item.getInt((byte) 0)) {
                    pending.remove(key);
                }
            }
        }
    }

    public final boolean handleItemAction(ViewItem viewItem) {
        if (!(viewItem instanceof FileItem)) {
            return super.handleItemAction(viewItem);
        }
        FileItem item = (FileItem) viewItem;
        if (item.getAccessType() == 2) {
            rootPath = item.getString((byte) 0);
            list(rootPath, item.getString((byte) 3));
        }
        else if (StringUtil.isEqual(item.getString((byte) 1), "..")) {
            if (StringUtil.isEqual(path, rootPath)) {
                listRoots();
            }
            else {
                list(path.substring(0, path.lastIndexOf('/')), owner);
            }
        }
        else if (item.isFolder()) {
            list(item.getString((byte) 0) + "/" + item.getString((byte) 1), item.getString((byte) 2));
        }
        else {
            openItem(item, true, this);
        }
        return true;
    }

    /** Share is offered on the folders of the user's own MoSpace. */
    public final void populateCommands(Vector commands) {
        ViewItem focused = getFocusedItem();
        if (focused instanceof FileItem && ((FileItem) focused).isFolder() && mospace != null
                && StringUtil.isEqual(rootPath, mospace.getString((byte) 0)) && !StringUtil.isEqual(((FileItem) focused).getString((byte) 1), "..")) {
            addCommandSorted(commands, shareCommand);
        }
    }

    public final boolean handleCommand(Command command) {
        if (command != shareCommand) {
            return false;
        }
        new TextInputDialog(Localizer.translate("Share with"), "", 64, TextField.ANY, getFocusedItem()).show(this);
        return true;
    }

    /** The username typed for Share: the folder is linked (ln) to that user. */
    public final void onValueChanged(String username, Object tag) {
        FileItem item = (FileItem) tag;
        if (StringUtil.isEmpty(username)) {
            return;
        }
        Vector v = args(item.getString((byte) 0), item.getString((byte) 2), item.getString((byte) 1));
        v.addElement(username);
        send("ln", v, item, this);
    }

    public final Message readValue(int channel, InputStream in) throws IOException {
        return new FileCommand(channel, in);
    }

    public final void storeValue(String key, Message message) {
        Object[] request = (Object[]) pending.remove(key);
        if (request == null || !CommonUtils.checkOperationResult(message, this)) {
            return;
        }
        FileCommand reply = (FileCommand) message;
        FileItem item = (FileItem) request[0];
        Screen back = (Screen) request[1];
        boolean toHandler = handler != null && ((Boolean) request[2]).booleanValue();
        if (StringUtil.isEqual(reply.command, "ls -root")) {
            mospace = null;
            for (int i = 0; i < reply.extras.size(); i++) {
                if (((FileItem) reply.extras.elementAt(i)).getFlag((byte) 0)) {
                    mospace = (FileItem) reply.extras.elementAt(i);
                }
            }
            show(reply.extras, null);
            send("quota", null, null, this);
        }
        else if (StringUtil.isEqual(reply.command, "ls")) {
            FileItem up = new FileItem();
            up.setName("..");
            up.setByte((byte) 0, (byte) 1);
            up.setText((byte) 2, owner);
            show(reply.extras, up);
        }
        else if (StringUtil.isEqual(reply.command, "quota")) {
            // total, used, files, free: kept in ints 2-5 of the MoSpace root, whose line shows the free space
            for (int i = 0; mospace != null && i < 4; i++) {
                mospace.setInt((byte) (2 + i), ((Integer) reply.extras.elementAt(i)).intValue());
            }
            requestRepaintIfAllowed();
        }
        else if (StringUtil.isEqual(reply.command, "ln")) {
            showMessage(reply.getErrorText(), 1);
        }
        else if (reply.status != 0 || reply.extras.isEmpty()) {
            if (toHandler) {
                handler.onResult(item.getString((byte) 0), item.getString((byte) 1), -1, false);
            }
            back.showMessage(StringUtil.nullToEmpty(reply.getErrorText()), 1);
        }
        else {
            byte[] data = (byte[]) reply.extras.elementAt(0);
            if (toHandler) {
                handler.onResult(item.getString((byte) 0), item.getString((byte) 1), data.length, true);
            }
            view(item, data, back);
        }
    }

    /** Replaces the rows with items, sorted; up (the ".." row) first when given. */
    private void show(Vector items, FileItem up) {
        Vector sorted = new Vector();
        for (int i = 0; i < items.size(); i++) {
            CommonUtils.insertSorted(sorted, (FileItem) items.elementAt(i), -1);
        }
        clearItems();
        if (up != null) {
            addItem(up);
        }
        for (int i = 0; i < sorted.size(); i++) {
            addItem((FileItem) sorted.elementAt(i));
        }
        setFocusIndex(findFirstSelectable(false));
        requestRepaintIfAllowed();
    }

    /** A screen with the file's text or picture; back returns where it was opened from. */
    private static void view(FileItem item, byte[] data, Screen back) {
        MessageListScreen viewer = new MessageListScreen(item.getString((byte) 1), null, false);
        if (item.getContentType() == 2) {
            Image image = ImageLoader.loadImage(data);
            if (image == null || image == Resources.defaultImage) {
                back.showMessage(FileCommand.messages[1], 1);
                return;
            }
            viewer.addItem(new Body(viewer, image));
        }
        else if (item.getContentType() == 1) {
            viewer.addTextItem(StringUtil.fromBytes(data), 0);
        }
        else {
            back.showMessage(FileCommand.messages[1], 1);
            return;
        }
        viewer.enterFrom(back);
    }
}
