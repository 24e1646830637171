/*
 * Checked exception signalling that synchronizing a phonebook failed.
 */
package drarevan.product.hozom.exception;

public class SynchronizationFailureException extends Exception {
	
	public SynchronizationFailureException() {
		super("Operation of synchronizing a phonebook fails.");
	}

}
