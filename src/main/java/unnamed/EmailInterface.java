package unnamed;

/**
 * The "EmailInterface" service: whether email can be written, and the composer opened with the
 * recipient, subject, body and an optional attachment filled in.
 */
public interface EmailInterface extends Keyed {
    boolean isAvailable();

    void compose(String to, String name, String subject, String body, byte[] attachment, String attachmentName);
}
