// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import java.io.IOException;

/** The part of the stand-in server that serves one or more channels; registered with StubServer.register. */
public interface ChannelHandler {

    /** A packet on one of this handler's channels from a logged-in session; answer with session.reply. */
    void handle(Session session, Packet packet) throws IOException;

    /** A user has logged in; what is sent now reaches the client after its first packet. */
    default void sessionStarted(Session session) {
    }

    /** The session has ended (logout, closed connection, HTTP session expired, server stopped). */
    default void sessionEnded(Session session) {
    }
}
