/*
 * Base session error, with a default invalid-session message or one supplied by the caller.
 */
package drarevan.product.hozom.exception;

public class SessionException extends Exception {
    
    public SessionException() {
        super("Session is invalid.");
    }
    
    
    public SessionException(java.lang.String msg) {
        super(msg);
    }
}
