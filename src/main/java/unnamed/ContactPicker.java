package unnamed;

/**
 * Takes the contact picked in the contact list for another component.
 */
public interface ContactPicker {
    boolean accepts(String email);

    void pick(String email, String name);
}
