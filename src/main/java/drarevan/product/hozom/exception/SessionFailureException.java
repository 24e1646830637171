/*
 * Session error whose fixed message says the session ID is illegal.
 */
package drarevan.product.hozom.exception;

public class SessionFailureException extends SessionException {
	
	public SessionFailureException() {
		super("Session ID is illegal.");
	}

}
