/*
 * Stand-in for the JSR-75 PIM API, which no registry serves: javax.microedition.pim.ContactList.
 * Only the members the app calls are declared.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
    /** A new, empty contact that belongs to this list once committed. */
    Contact createContact();

    /**
     * Removes the contact with the same UID and writes the contacts file. Throws the (here
     * unchecked) PIMException when no such contact is in the list or the file cannot be written.
     */
    void removeContact(Contact contact) throws PIMException;
}
