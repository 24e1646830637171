/*
 * Base login failure, with a generic default message or one supplied by the caller.
 */
package drarevan.product.hozom.exception;

public class LoginException extends Exception {


	public LoginException() {
		super("Login service fails.");
	}
	
	
	public LoginException(java.lang.String msg) {
		super(msg);
	}
}
