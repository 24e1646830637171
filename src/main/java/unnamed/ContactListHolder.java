/*
 * Opens the device contact list for reading and writing through the PIM API and wraps it in a
 * ContactListCache, exposed as contactStore.
 */
package unnamed;

import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public final class ContactListHolder {

	private ContactList contactList;

	public ContactListManager contactStore;

	public ContactListHolder() {
		try {
			this.contactList = (ContactList) PIM.getInstance().openPIMList(
					PIM.CONTACT_LIST, PIM.READ_WRITE);
		} catch (PIMException e) {
			;
		}
		this.contactStore = new ContactListCache(contactList);
	}

}
