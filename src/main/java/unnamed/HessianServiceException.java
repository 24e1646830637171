/*
 * Checked exception with either a fixed default message or one the caller supplies.
 */
package unnamed;

public final class HessianServiceException extends Exception {

    public HessianServiceException() {
        super("Hessian service fails.");
    }

    public HessianServiceException(String msg) {
        super(msg);
    }
}
