/*
 * Wraps a ContactInfo in a ContactRecord by handing it to the superclass constructor.
 */
package unnamed;

import drarevan.product.hozom.data.ContactInfo;

final class ContactInfoHolder extends ContactRecord {

	public ContactInfoHolder(ContactInfo contact) {
		super(contact);
	}
}
