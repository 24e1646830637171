/*
 * Checked exception signalling that a sign-up operation failed.
 */
package drarevan.product.hozom.exception;

public class RegistrationFailureException extends Exception {
	
	public RegistrationFailureException() {
		super("Operation of signing up fails.");
	}

}
