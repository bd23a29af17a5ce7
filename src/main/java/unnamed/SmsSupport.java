package unnamed;

/** Whether the phone can send SMS (JSR-120), and the sender that does it. */
public final class SmsSupport {
    private SmsSupport() {
    }

    public static boolean isAvailable() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isSupported() {
        return isAvailable();
    }

    /** The SMS sender, or null without JSR-120 (loaded by name so that phones without it never load it). */
    public static SmsGateway getSender() {
        if (!isAvailable()) {
            return null;
        }
        try {
            return (SmsGateway) Class.forName("unnamed.SmsSender").newInstance();
        } catch (Throwable t) {
            return null;
        }
    }
}
