// Stand-in for JSR-120's MessageConnection (sending SMS), which MicroEmulator 2.0.4 lacks.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
