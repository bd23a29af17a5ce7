/*
 * A menu command with its own label, kind and optional payload. It can hold a sorted list of
 * sub-commands and then acts as a submenu. Commands are built directly or from a stream:
 * readSubCommands reads a count byte and then that many entries. Each entry's fields arrive
 * through readField, which sets the payload and label or reads nested sub-commands recursively.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class MenuCommand extends Command implements FieldReader {

	/**
	 * A shared Cancel command of kind 4, so getIcon gives it the cancel icon.
	 */
	public final static MenuCommand CANCEL_COMMAND =
			new MenuCommand(4, Localizer.translate("Cancel"), 1, 10000, null);

	/**
	 * getLabel returns this instead of the label passed to Command, so a label read from a stream
	 * replaces the empty one.
	 */
	public String label;

	public Object payload = null;

	public int kind = 0;

	public Vector subCommands;

	public MessageListScreen owner;

	public MenuCommand(int kind, String label, int commandType, int priority, Object payload) {
		super(label, commandType, priority);
		this.label = label;
		this.kind = kind;
		this.payload = payload;
	}

	public final synchronized void addSubCommand(Command command) {
		if (subCommands == null) {
      subCommands = new Vector();
    }
		Screen.addCommandSorted(subCommands, command);
	}

	public final synchronized void clearSubCommands() {
		if (subCommands != null) {
      subCommands.removeAllElements();
    }
	}

	public final String getLabel() { return label; }

	/**
	 * Kinds 1, 2 and 7 share the OK icon, 3 to 5 the cancel icon; other kinds get the default.
	 */
	public final Image getIcon() {
		switch (kind) {
		case 1:
		case 2:
		case 7:
			return Resources.getImage(Resources.OK_ICON);
		case 3:
		case 4:
		case 5:
			return Resources.getImage(Resources.CANCEL_ICON);
		}
		return Resources.defaultImage;
	}

	public static boolean isSeparator(Command command) {
		if (command != null && "-".equals(command.getLabel())) {
      return true;
    }
		return false;
	}

	public static boolean isSubMenu(Command command) {
		if (command instanceof MenuCommand && ((MenuCommand) command).subCommands != null) {
      return true;
    }
		return false;
	}

	public static void readSubCommands(MessageListScreen owner, InputStream stream, Vector commands, int firstPriority)
			throws IOException {
		if (commands == null) {
      return;
    }
		// With a count of 3 and firstPriority 10, the priorities are 10, 11 and 12; at end of
		// stream read gives -1 and nothing is added.
		int count = stream.read();
		for (int i = 0; i < count; ++i) {
      commands.addElement(new MenuCommand(owner, firstPriority + i, stream));
    }
	}

	private MenuCommand(MessageListScreen owner, int priority, InputStream stream) throws IOException {
		super("", 1, priority);
		this.owner = owner;
		// Each entry read calls readField with its part number and data.
		CommonUtils.readEntries(stream, this);
	}

	public final void readField(byte part, byte[] data) throws IOException {
		switch (part) {
		case 1:
			ViewItem item = ViewItem.readElement(owner, new ByteArrayInputStream(data));
			payload = item;
			label = item.getDescription();
			break;
		case 2:
			Vector commands = new Vector();
			// Nested commands start at this command's own priority and are inserted into
			// subCommands in sorted order.
			MenuCommand.readSubCommands(owner, new ByteArrayInputStream(data), commands, getPriority());
			for (int i = 0; i < commands.size(); ++i) {
        addSubCommand((Command) commands.elementAt(i));
      }
		}
	}

}
