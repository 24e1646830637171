/*
 * Stand-in for the JSR-75 PIM API, which no registry serves: javax.microedition.pim.PIMException.
 *
 * On a device this is a checked exception. Here it is unchecked, because the app calls
 * PIMItem.commit() and ContactList.removeContact() without catching or declaring it, yet catches it
 * around PIM.openPIMList(). Unchecked, both uses compile and the same type is thrown at run time.
 */
package javax.microedition.pim;

public class PIMException extends RuntimeException {
    public PIMException(String message) {
        super(message);
    }
}
