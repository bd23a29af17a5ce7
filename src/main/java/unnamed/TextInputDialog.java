package unnamed;

import Main.MORANGE;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** Full-screen text entry; OK hands the text and the tag to the handler, and either key goes back to the previous display. */
public final class TextInputDialog extends TextBox implements CommandListener {
    private final Command okCommand = new Command(Localizer.translate("OK"), Command.OK, 1);
    private final Command cancelCommand = new Command(Localizer.translate("Cancel"), Command.CANCEL, 2);
    private final Object tag;
    private TextInputListener handler;
    private Displayable previous;

    public TextInputDialog(String title, String text, int maxSize, int constraints, Object tag) {
        super(title, text, maxSize, constraints);
        this.tag = tag;
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public TextInputDialog(String title, String text, int maxSize, int constraints) {
        this(title, text, maxSize, constraints, null);
    }

    public TextInputDialog(String title, String text, int maxSize) {
        this(title, text, maxSize, TextField.ANY, null);
    }

    /** MIDP has no clipboard: the text is shown in the phone's own editor, where it can be selected and copied. */
    public static void copyToClipboard(String text) {
        String s = text == null ? "" : text;
        new TextInputDialog(Localizer.translate("Copy page URL"), s, Math.max(256, s.length())).show(null);
    }

    public final void show(TextInputListener handler) {
        this.handler = handler;
        previous = MORANGE.instance.display.getCurrent();
        MORANGE.instance.display.setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        MORANGE.instance.display.setCurrent(previous);
        if (command == okCommand && handler != null) {
            handler.onValueChanged(getString(), tag);
        }
    }
}
