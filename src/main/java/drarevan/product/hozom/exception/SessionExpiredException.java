/*
 * Session error whose fixed message says the session has expired.
 */
package drarevan.product.hozom.exception;

public class SessionExpiredException extends SessionException {
	
	public SessionExpiredException() {
		super("Session has expired.");
	}

}
