package unnamed;

public interface SmsGateway {

    /**
     * Sends the text as an SMS to the number; returns whether it was sent.
     */
    public abstract boolean sendSms(String number, String text);
}
