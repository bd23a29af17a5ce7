// Stand-in for a phone's address book (JSR-75 PIM), which MicroEmulator lacks: only what the MIDlet calls.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
