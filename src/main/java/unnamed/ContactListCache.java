package unnamed;

import java.util.Hashtable;

import javax.microedition.pim.ContactList;

/**
 * Contact list manager backed by a system PIM ContactList.
 */
final class ContactListCache extends ContactListManager {
	/**
	 * Creates a cache wrapping a system ContactList.
	 *
	 * @param contactList the system PIM ContactList
	 */
	public ContactListCache(ContactList contactList) {
		this.contactList = contactList;

		// contactList and items are inherited fields. The cache starts with an empty item table.
		items = new Hashtable();
	}
}
