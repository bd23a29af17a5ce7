package unnamed;

import Main.MORANGE;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
        implements SmsGateway {
    /**
     * Returns true once send returns and false on any exception, which is logged rather than
     * rethrown. The connection is closed either way.
     */
    public final boolean sendSms(String number, String text) {
        MessageConnection messageConnection = null;
        try {
            messageConnection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(number).toString());
            TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");
            textMessage.setPayloadText(text);
            messageConnection.send(textMessage);
            return true;
        } catch (Exception exception) {
            MORANGE.instance.logger.log(new StringBuffer().append("sendSms: ").append(exception).toString());
            return false;
        } finally {
            // If Connector.open throws, the variable is still null and there is nothing to close.
            if (messageConnection != null) {
                try {
                    // A failure on close is swallowed so that it cannot replace the true or false
                    // already chosen in the try or catch.
                    messageConnection.close();
                } catch (Exception exception) {
                }
            }
        }
    }
}
