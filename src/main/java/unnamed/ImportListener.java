package unnamed;

/** Takes the contacts read from the phone's address book. */
public interface ImportListener {
    void addImportedContact(String name, String email, String mobile, String office, String home);
}
