/*
 * Login error for exceeding the allowed number of login attempts.
 */
package drarevan.product.hozom.exception;

public class LoginOfflimitException extends LoginException {
	
	public LoginOfflimitException() {
		super("Number of attempts to login is over limit.");
	}

}
