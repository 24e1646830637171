/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no registry serves:
 * javax.wireless.messaging.Message. Only the member the app calls is declared.
 */
package javax.wireless.messaging;

public interface Message {
    /** The recipient, e.g. "sms://13800000000". */
    void setAddress(String address);
}
