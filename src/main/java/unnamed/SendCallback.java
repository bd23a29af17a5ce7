package unnamed;

/** Told the outcome of an email sent from the composer: its status (Email byte 0: 3 delivered, 6 or 7 failed). */
public interface SendCallback {
    void sendStatus(Email email, byte status);
}
