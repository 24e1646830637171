/*
 * Login error raised when the username and password do not match.
 */
package drarevan.product.hozom.exception;

public class LoginFailureException extends LoginException {
	
	public LoginFailureException() {
		super("Username and password do not match.");
	}

}
