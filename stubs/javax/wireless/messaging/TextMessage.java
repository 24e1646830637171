/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * javax.wireless.messaging.TextMessage. Only the member the app calls is declared.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
