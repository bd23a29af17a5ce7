/*
 * Holds a named byte payload and orders entries so directories come first. A name ending in "/" or
 * equal to ".." counts as a directory; entries of the same kind compare by StringUtil.compare on
 * their names.
 */
package unnamed;

public final class FileEntry implements Orderable {
	public String name;
	public byte[] data;

	public FileEntry(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public final int compareTo(Orderable o) {
		FileEntry b = (FileEntry) o;
		if (FileEntry.isDirectoryName(this.name) == FileEntry.isDirectoryName(b.name)) {
			return StringUtil.compare(this.name, b.name);
		}
		if (FileEntry.isDirectoryName(this.name)) {
			return -1;
		}
		return 1;
	}

	private static boolean isDirectoryName(String name) {
		if (!StringUtil.isEmpty(name)) {
			if (name.endsWith("/") || name.equals("..")) {
				return true;
			}
		}
		return false;
	}

	public final boolean isDirectory() {
		return isDirectoryName(this.name);
	}
}
