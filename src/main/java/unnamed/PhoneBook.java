package unnamed;

/** The phone's address book (JSR-75 PIM): whether there is one, and an import from it. */
public final class PhoneBook {
    private PhoneBook() {
    }

    public static boolean isAvailable() {
        try {
            Class.forName("javax.microedition.pim.PIM");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** A new import (loaded by name so that phones without PIM never load it), or null. */
    public static PhoneImport open() {
        if (!isAvailable()) {
            return null;
        }
        try {
            return (PhoneImport) Class.forName("unnamed.PhoneImport").newInstance();
        } catch (Throwable t) {
            Main.MORANGE.instance.logger.log("PhoneBook: " + t);
            return null;
        }
    }
}
