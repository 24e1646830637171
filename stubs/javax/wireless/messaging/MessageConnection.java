/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * javax.wireless.messaging.MessageConnection. Only the members the app calls are declared.
 * Connector.open("sms://NUMBER") returns org.microemu.cldc.sms.Connection, which writes sent
 * messages to an outbox file instead of a radio.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /** A new message of the given type (only TEXT_MESSAGE), addressed to this connection. */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
