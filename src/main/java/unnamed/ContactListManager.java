/*
 * Bridges a PIM ContactList and the program's ContactInfo data. createItem builds an unsaved
 * entry, and commitItem saves an entry and files it in items under its UID. getItems pulls every
 * contact from the list into items, while removeItem and updateItem first look an entry up in
 * items by UID. items is not assigned in this class, and an entry can be found by UID only after
 * getItems or commitItem has filed it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMItem;

import drarevan.product.hozom.data.ContactInfo;
import drarevan.product.hozom.data.Phone;

/**
 * Wraps a PIM ContactList. items maps each contact's UID to its entry.
 */
public abstract class ContactListManager {
	protected ContactList contactList;
	protected Hashtable items;

	public final ContactConverter createItem(ContactInfo info) {
		ContactConverter contact = new ContactEntry(this);
		contact.setName(info.getName());
		Phone phone;
		// The mobile number becomes a Phone only when it is neither null nor empty, while home and
		// work numbers are copied as given, even when null.
		if((info.getMobilePhone()!=null)&&(!info.getMobilePhone().equals(""))){
			phone = new Phone();
			phone.setPhoneType(info.getPhoneType());
			phone.setNumber(info.getMobilePhone());
			contact.setPhone(phone);
		}
		contact.setHomePhone(info.getHomePhone());
		contact.setWorkPhone(info.getWorkPhone());
		return contact;
	}

	public final Hashtable getItems() {
		// Each call enumerates the whole list again and puts every contact into items by UID,
		// replacing any entry with the same UID. items is not cleared first, so keys filed earlier
		// stay. The method returns null when no ContactList is set.
		if(contactList!=null){
			ContactEntry c;		
			Enumeration contactItems = contactList.items();
			while(contactItems.hasMoreElements()){
				c = new ContactEntry(this,(Contact)contactItems.nextElement());			
				items.put(c.getUid(), c);
			}
			return items;
		}
		return null;
	}

	/**
	 * Files the entry in items under the UID read after commit, and returns that UID. Returns null
	 * when nothing was committed.
	 */
	public final String commitItem(ContactConverter c) {
		if (c != null) {
			PIMItem item = ((ContactEntry) c).getContact();
			if (item != null) {
				item.commit();
				String uid = c.getUid();
				items.put(uid, c);
				return uid;
			}
		}
		return null;
	}

	public final boolean removeItem(String uid) {
		ContactConverter c = (ContactConverter) items.get(uid);
		// The contact is removed from the PIM list first, then its UID leaves items; the result is
		// true whenever no exception is thrown.
		contactList.removeContact(c.contact);
		items.remove(uid);
		return true;
	}

	public final boolean updateItem(String uid, ContactInfo info) {
		ContactConverter c = (ContactConverter) items.get(uid);
		c.setName(info.getName());
		// Unlike createItem, a new Phone is set even when the mobile number is null or empty.
		Phone phone = new Phone();		
		phone.setPhoneType(info.getPhoneType());
		phone.setNumber(info.getMobilePhone());
		c.setPhone(phone);
		c.setHomePhone(info.getHomePhone());
		c.setWorkPhone(info.getWorkPhone());
		// The entry in items is the same object that was changed, so only the PIM commit is needed
		// to save it.
		c.contact.commit();
		return true;
	}
}
