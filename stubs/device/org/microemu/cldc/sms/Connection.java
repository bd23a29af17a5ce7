// Stand-in for a phone's SMS sending, which MicroEmulator lacks: Connector.open("sms://number") finds it by name; sent messages are logged.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Every message sent, as "number: text", oldest first. */
    public static final Vector sent = new Vector();
    /** How many connections were closed. */
    public static int closed;
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring("sms://".length());
        return connection;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("Only text messages: " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (number == null || number.length() == 0 || number.startsWith(":")) {
            throw new IOException("No recipient");
        }
        String line = number + ": " + ((Text) msg).text;
        sent.addElement(line);
        System.out.println("SMS to " + line);
    }

    public void close() {
        closed++;
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
