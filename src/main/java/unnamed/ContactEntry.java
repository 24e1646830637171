/*
 * Wraps one contact from the manager's contact list, either a newly created blank contact or an
 * existing one passed in, for the converter base class to work on.
 */
package unnamed;

import javax.microedition.pim.Contact;

final class ContactEntry extends ContactConverter {
    public ContactEntry(ContactListManager mgr) {
        this.contactList = mgr.contactList;
        this.contact = this.contactList.createContact();
    }

    public ContactEntry(ContactListManager mgr, Contact contact) {
        this.contactList = mgr.contactList;
        this.contact = contact;
    }

    public final Contact getContact() {
        return this.contact;
    }
}
