// Stand-in for a phone's address book (JSR-75 PIM), which MicroEmulator lacks: only what the MIDlet calls.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The phone's contact list, read from the vCard file named by the system property morange.addressbook
 * (none: an empty address book). Each BEGIN:VCARD..END:VCARD gives FN, N (family;given), EMAIL and
 * TEL;TYPE=CELL|HOME|WORK lines.
 */
public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance() {
        return new PIM() {
        };
    }

    public PIMList openPIMList(int listType, int mode) throws PIMException {
        if (listType != CONTACT_LIST || mode != READ_ONLY) {
            throw new PIMException("Only the contact list, read only");
        }
        List<Card> cards = new ArrayList<Card>();
        String path = System.getProperty("morange.addressbook");
        if (path != null) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"))) {
                Card card = null;
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    int colon = line.indexOf(':');
                    String key = colon < 0 ? line.toUpperCase() : line.substring(0, colon).toUpperCase();
                    String value = colon < 0 ? "" : line.substring(colon + 1);
                    if (key.equals("BEGIN")) {
                        card = new Card();
                    } else if (key.equals("END") && card != null) {
                        cards.add(card);
                        card = null;
                    } else if (card != null) {
                        card.add(key, value);
                    }
                }
            } catch (IOException e) {
                throw new PIMException("Cannot read " + path + ": " + e);
            }
        }
        final List<Card> all = cards;
        return new ContactList() {
            public Enumeration items() {
                return Collections.enumeration(new ArrayList<Object>(all));
            }

            public void close() {
            }
        };
    }

    private static final class Card implements Contact {
        final List<int[]> attributes = new ArrayList<int[]>();
        final List<Object[]> values = new ArrayList<Object[]>();

        void add(String key, String value) {
            String name = key.contains(";") ? key.substring(0, key.indexOf(';')) : key;
            if (name.equals("FN")) {
                put(FORMATTED_NAME, 0, value);
            } else if (name.equals("N")) {
                String[] parts = (value + ";;").split(";", -1);
                String[] array = new String[2];
                array[NAME_FAMILY] = parts[0];
                array[NAME_GIVEN] = parts[1];
                put(NAME, 0, array);
            } else if (name.equals("EMAIL")) {
                put(EMAIL, 0, value);
            } else if (name.equals("TEL")) {
                put(TEL, key.contains("WORK") ? ATTR_WORK : key.contains("HOME") ? ATTR_HOME : key.contains("CELL") ? ATTR_MOBILE : 0, value);
            }
        }

        void put(int field, int attribute, Object value) {
            attributes.add(new int[] {field, attribute});
            values.add(new Object[] {value});
        }

        private int find(int field, int index) {
            for (int i = 0; i < attributes.size(); i++) {
                if (attributes.get(i)[0] == field && index-- == 0) {
                    return i;
                }
            }
            throw new IndexOutOfBoundsException("field " + field + " value " + index);
        }

        public int countValues(int field) {
            int n = 0;
            for (int[] a : attributes) {
                n += a[0] == field ? 1 : 0;
            }
            return n;
        }

        public String getString(int field, int index) {
            return (String) values.get(find(field, index))[0];
        }

        public String[] getStringArray(int field, int index) {
            return (String[]) values.get(find(field, index))[0];
        }

        public int getAttributes(int field, int index) {
            return attributes.get(find(field, index))[1];
        }
    }
}
