package unnamed;

import Main.MORANGE;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * One import of the phone's contacts: start gives it the listener and the object to wake when done,
 * canImport opens the address book, begin reads it on its own thread, finish stops and closes it.
 */
public final class PhoneImport implements Runnable {
    /** The result for 0, 1 and more contacts ("%d" is the count). */
    public static final String[] MESSAGES = {"No phone contacts imported.", "1 phone contact imported.", "%d phone contacts imported."};

    private ImportListener listener;
    private Object done;
    private ContactList list;
    private int count;
    private volatile boolean stopped;

    public final void start(ImportListener listener, Object done) {
        this.listener = listener;
        this.done = done;
    }

    public final boolean canImport() {
        try {
            list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            return list.items().hasMoreElements();
        } catch (Throwable t) {
            MORANGE.instance.logger.log("PhoneImport: " + t);
            return false;
        }
    }

    public final void begin() {
        new Thread(this).start();
    }

    public final void run() {
        try {
            for (Enumeration e = list.items(); e.hasMoreElements() && !stopped; ) {
                Contact c = (Contact) e.nextElement();
                String mobile = "", office = "", home = "";
                for (int i = 0; i < c.countValues(Contact.TEL); i++) {
                    int attributes = c.getAttributes(Contact.TEL, i);
                    String number = c.getString(Contact.TEL, i);
                    if ((attributes & Contact.ATTR_WORK) != 0 && office.length() == 0) {
                        office = number;
                    } else if ((attributes & Contact.ATTR_HOME) != 0 && home.length() == 0) {
                        home = number;
                    } else if (mobile.length() == 0) {
                        mobile = number;
                    }
                }
                listener.addImportedContact(getName(c), first(c, Contact.EMAIL), mobile, office, home);
                count++;
            }
        } catch (Throwable t) {
            MORANGE.instance.logger.log("PhoneImport: " + t);
        }
        synchronized (done) {
            done.notifyAll();
        }
    }

    private String getName(Contact c) {
        String name = first(c, Contact.FORMATTED_NAME);
        if (name.length() == 0 && c.countValues(Contact.NAME) > 0) {
            String[] parts = c.getStringArray(Contact.NAME, 0);
            StringBuffer sb = new StringBuffer();
            int[] order = {Contact.NAME_GIVEN, Contact.NAME_FAMILY};
            for (int i = 0; i < order.length; i++) {
                if (order[i] < parts.length && parts[order[i]] != null && parts[order[i]].length() > 0) {
                    sb.append(sb.length() > 0 ? " " : "").append(parts[order[i]]);
                }
            }
            name = sb.toString();
        }
        return name;
    }

    private static String first(Contact c, int field) {
        return c.countValues(field) > 0 ? StringUtil.nullToEmpty(c.getString(field, 0)) : "";
    }

    public final int getCount() {
        return count;
    }

    /** Stops a running import (Cancel) and closes the address book. */
    public final void finish() {
        stopped = true;
        try {
            if (list != null) {
                list.close();
            }
        } catch (Throwable t) {
        }
    }
}
