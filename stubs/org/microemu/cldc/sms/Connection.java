/*
 * Stand-in for an SMS radio, since the JSR-120 Wireless Messaging API has no implementation in any
 * registry: MicroEmulator's Connector.open("sms://NUMBER") loads org.microemu.cldc.<protocol>.Connection
 * by name, creates it with the no-argument constructor and, since it is a ConnectionImplementation,
 * returns what openConnection(name, mode, timeouts) returns. (For that, this class must be on the
 * class path of MicroEmulator itself, e.g. when it is started with "--appclassloader system".)
 *
 * send() appends one line "NUMBER<TAB>TEXT" to the outbox, a UTF-8 text file named by the system
 * property "hozom.outbox" (default "outbox.txt"), created if needed. NUMBER is the message's address
 * (else the connection's) without "sms://" and without a ":port"; line breaks in TEXT are written as
 * the two characters "\n".
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private static final Object OUTBOX_LOCK = new Object();

    private String address;
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        this.address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        Text msg = new Text();
        msg.address = address;
        return msg;
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(msg instanceof Text)) {
            throw new IllegalArgumentException("not a message of this connection");
        }
        Text text = (Text) msg;
        String number = text.address != null ? text.address : address;
        if (number == null) {
            throw new IllegalArgumentException("message has no address");
        }
        if (number.startsWith("sms://")) {
            number = number.substring(6);
        }
        int port = number.indexOf(':');
        if (port >= 0) {
            number = number.substring(0, port);
        }
        String body = text.payload == null ? "" : text.payload;
        body = body.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\\n");

        File outbox = new File(System.getProperty("hozom.outbox", "outbox.txt"));
        File dir = outbox.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        synchronized (OUTBOX_LOCK) {
            Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
            try {
                out.write(number + "\t" + body + "\n");
            } finally {
                out.close();
            }
        }
    }

    public void close() throws IOException {
        closed = true;
    }

    private static final class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            this.payload = data;
        }
    }
}
