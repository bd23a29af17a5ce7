/*
 * Holds one file-browser entry as numbered string, int and byte slots, filled from a stream by
 * readFields, with the name in string slot 1. The getters turn those slots into what the list
 * shows: an icon chosen by extension or folder state, column text, owner and detail labels, and a
 * size in KB. compareTo orders entries with "..", then current-directory entries, then path type,
 * then folders before files, then name.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class FileItem extends DataItem implements Orderable {

    private Image icon;

    /**
     * The record's slot counts: five strings, six ints, one byte and one boolean.
     */
    public final byte getSortGroup() {
        return (byte) 5;
    }

    public final byte getSubGroup() {
        return (byte) 6;
    }

    public final byte getKind() {
        return (byte) 1;
    }

    public final byte getFlags() {
        return (byte) 1;
    }

    /**
     * The item registers with the FilesScreens singleton. The icon stays blank until setName picks
     * one from the name.
     */
    public FileItem() {
        super(FilesScreens.getInstance());
        icon = Resources.blankIcon;
    }

    public final int getContentType() {
        // Returns 1 for a listed text extension, 2 for a listed image extension and 0 otherwise,
        // judged on the name in slot 1.
        if (matchesExtension(getString((byte) 1), ".txt|.doc|.ini|.log|.cpp|.h|.java|.html|.php|.asp|.jsp|.dsw|.dsp|")) {
            return 1;
        }
        if (matchesExtension(getString((byte) 1), ".jpg|.jpeg|.bmp|.tif|.gif|.png")) {
            return 2;
        } else {
            return 0;
        }
    }

    public final boolean isFolder() {
        // Bit 0 of byte slot 0 is the folder flag. isFile, compareTo, getIcon and getSizeText all
        // depend on it.
        if ((getByte((byte) 0) & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void readFields(InputStream inputstream) {
        try {
            // Each read consumes the stream, so reordering these steps would shift every later
            // field. On an exception, the fields already set are kept.
            setText((byte) 0, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(inputstream)));
            setByte((byte) 0, (byte) inputstream.read());
            setInt((byte) 1, CommonUtils.readInt(inputstream));
            setInt((byte) 0, CommonUtils.readInt(inputstream));
            // The name goes through setName rather than setText so that the cached icon follows
            // it.
            setName(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(inputstream)));
            setText((byte) 2, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(inputstream)));
        } catch (Exception ex) {
            MORANGE.instance.logger.log((new StringBuffer()).append("File.fromBytes: ").append(ex).toString());
        }
    }

    private static boolean matchesExtension(String name, String extensions) {
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        for (Tokenizer stringtokenizer = new Tokenizer(extensions, "|"); stringtokenizer.hasMoreElements(); ) {
            // The name is lowercased before the suffix test and the lists hold lowercase tokens,
            // so "Report.TXT" matches ".txt".
            if (name.toLowerCase().endsWith(stringtokenizer.nextToken())) {
                return true;
            }
        }

        return false;
    }

    public static Image iconFor(String name) {
        name = name.toLowerCase();
        // .doc and .xls get their own icons first; .doc is also in the text list and would
        // otherwise get the text icon.
        if (name.endsWith(".doc")) {
            return FileIcons.getImage(FileIcons.docIcon);
        }
        if (name.endsWith(".xls")) {
            return FileIcons.getImage(FileIcons.xlsIcon);
        }
        if (matchesExtension(name, ".txt|.doc|.ini|.log|.cpp|.h|.java|.html|.php|.asp|.jsp|.dsw|.dsp|")) {
            return FileIcons.getImage(FileIcons.txtIcon);
        }
        if (matchesExtension(name, ".jpg|.jpeg|.bmp|.tif|.gif|.png")) {
            return FileIcons.getImage(FileIcons.imgIcon);
        } else {
            return Resources.getImage(Resources.fileIcon);
        }
    }

    public final void setName(String name) {
        setText((byte) 1, name);
        icon = iconFor(name);
    }

    /** The row: name; free space, owner or type; size. */
    public final String getColumnText(int column) {
        if (column == 0) {
            return getString((byte) 1);
        }
        if (column == 1) {
            // When slot 2 is empty (access type 2), column 1 shows free space or the sharer;
            // otherwise it shows Folder or File. Any column other than 0 and 1 shows the size.
            return getAccessType() == 2 ? getDetailText(1) : getTypeLabel();
        }
        return getSizeText();
    }

    public final String getTypeLabel() {
        if (isFolder()) {
            return Localizer.translate("Folder");
        } else {
            return Localizer.translate("File");
        }
    }

    public final byte getPathType() {
        String s;
        // indexOf <= 0 accepts a separator that is absent or at position 0: "docs" and "/docs"
        // give 1, "C:/docs" gives 2 because ':' is at index 1, and an empty slot 0 gives 2.
        if (!StringUtil.isEmpty(s = getString((byte) 0)) && s.indexOf('/') <= 0 && s.indexOf(':') <= 0) {
            return (byte) 1;
        } else {
            return (byte) 2;
        }
    }

    public final boolean isFile() {
        if (!isFolder()) {
            return true;
        } else {
            return false;
        }
    }

    public final int compareTo(Orderable orderable) {
        // ".." sorts first without looking at the other entry, even when that entry is also "..".
        if (getString((byte) 1).equals("..")) {
            return -1;
        }
        FileItem file = (FileItem) orderable;
        boolean iscd = isCurrentDir();
        if (iscd != file.isCurrentDir()) {
            if (iscd) {
                return -1;
            } else {
                return 1;
            }
        }
        byte s0 = getPathType();
        byte s1 = file.getPathType();
        if (s0 != s1) {
            return s0 - s1;
        }
        s0 = getByte((byte) 0);
        s1 = file.getByte((byte) 0);
        if ((s0 & 1) != (s1 & 1)) {
            // A folder (bit 1) against a file (bit 0) gives -(1 - 0) = -1, so folders come first;
            // entries of the same kind fall back to name order.
            return -((s0 & 1) - (s1 & 1));
        } else {
            return StringUtil.compare(getString((byte) 1), file.getString((byte) 1));
        }
    }

    public final boolean isCurrentDir() {
        return StringUtil.isEqual(getString((byte) 3), ".");
    }

    public final String getOwnerLabel() {
        if (isCurrentDir()) {
            return Localizer.translate("Yourself");
        }
        if (StringUtil.isEmpty(getString((byte) 4))) {
            return StringUtil.shortName(getString((byte) 3));
        } else {
            return getString((byte) 4);
        }
    }

    public final Image getIcon() {
        // The order matters: an empty slot 2 overrides every other icon, then the parent entry,
        // then folders. Only plain files use the icon cached by setName.
        if (StringUtil.isEmpty(getString((byte) 2))) {
            return FileIcons.getImage(FileIcons.mospaceIcon);
        }
        if (getString((byte) 1).equals("..")) {
            return Resources.getImage(Resources.parentFolderIcon);
        }
        if (isFolder()) {
            return Resources.getImage(Resources.folderIcon);
        } else {
            return icon;
        }
    }

    public final String getDetailText(int i) {
        switch (i) {
            default:
                break;
            case 0:
                return "";

            case 1:
                if (isCurrentDir()) {
                    if (getPathType() == 2) {
                        return Localizer.translate("Your computer");
                    } else {
                        // Integer division by 1000: an int slot 5 of 2500999 becomes "2500KB
                        // free".
                        return (new StringBuffer()).append(getInt((byte) 5) / 1000).append("KB").append(" ").append(Localizer.translate("free")).toString();
                    }
                } else {
                    return (new StringBuffer()).append(Localizer.translate("Shared by")).append(" ").append(getString((byte) 4)).toString();
                }
        }
        return "";
    }

    public final String getSizeText() {
        if (isFolder()) {
            return "";
        } else {
            // Files show int slot 0 passed through kbCeil with a KB suffix, and folders show
            // nothing.
            return (new StringBuffer()).append(CommonUtils.kbCeil(getInt((byte) 0))).append("KB").toString();
        }
    }

    public final byte getAccessType() {
        return (byte) (StringUtil.isEmpty(getString((byte) 2)) ? 2 : 1);
    }
}
