// Stand-in for a phone's address book (JSR-75 PIM), which MicroEmulator lacks: only what the MIDlet calls.
package javax.microedition.pim;

/** One address-book entry; field and attribute numbers as in JSR-75. */
public interface Contact {
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_WORK = 512;

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    int getAttributes(int field, int index);
}
