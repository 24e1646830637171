/*
 * Keeps contacts in step between a local record cache, taken from the app's phonebook store, and a
 * contact source, taken from the app's contact store. Saving a batch commits each contact to the
 * source first and caches only those that got back an object id. Deleting removes the contact from
 * the source and then from the cache, while updating writes the cache first and then the source
 * under the cached object id. Lookups go by contact serial number through the cache, and dialing
 * hands a tel: URL to the platform.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import drarevan.product.hozom.data.ContactInfo;

public final class ContactController {
    public AppContext app;
    private MIDlet midlet;
    public ContactListManager contactSource;
    public RecordCache cache;
    public ContactRecord pending;

    public ContactController(AppContext app, MIDlet midlet) {
        this.app = app;
        this.midlet = midlet;
        this.cache = this.app.phonebookStore.phonebook;
        this.contactSource = this.app.contacts.contactStore;
    }

    public final ContactInfo getContact(long contactId) {
        return this.cache.findRecordBySN(contactId).info;
    }

    public static boolean isNotEmpty(String str) {
        if (str != null && !str.equals("")) {
            return true;
        }
        return false;
    }

    public final void saveContacts(Vector contacts) throws IOException, RecordStoreException {
        if (contacts.size() == 0) {
            return;
        }
        String[] objectIds = null;
        if (contacts.size() != 0) {
            String[] newIds = new String[contacts.size()];
            for (int i = 0; i < newIds.length; i++) {
                // Each contact becomes its own item and is committed at once. The returned ids
                // line up by index with the vector, and a null id keeps that contact out of the
                // cache below.
                newIds[i] = this.contactSource.commitItem(this.contactSource.createItem((ContactInfo) contacts.elementAt(i)));
            }
            objectIds = newIds;
        }
        if (objectIds == null) {
            return;
        }
        // Only entries with an object id get a cache record, so a contact whose commit returned
        // null exists in neither the cache nor the returned set.
        for (int i = 0; i < objectIds.length; i++) {
            if (objectIds[i] != null) {
                ContactInfo info = (ContactInfo) contacts.elementAt(i);
                ContactRecord rec = this.cache.createRecord();
                rec.info = info;
                rec.objectId = objectIds[i];
                this.cache.addRecord(rec);
            }
        }
    }

    public final boolean deleteRecord(long contactSN) throws IOException, RecordStoreException {
        ContactRecord rec = this.cache.findRecordBySN(contactSN);
        String objectId = rec.objectId;
        this.contactSource.removeItem(objectId);
        this.cache.removeRecord(rec);
        return true;
    }

    /**
     * Only the cached copy is written here, under the record's existing recordId; updateContact
     * builds on this and also pushes the change to the contact source.
     */
    public final ContactRecord saveContact(ContactInfo info) throws IOException, RecordStoreException {
        long id = info.getContactSN();
        ContactRecord rec = this.cache.findRecordBySN(id);
        rec.info = info;
        this.cache.updateRecord(rec.recordId, rec);
        return rec;
    }

    public final void updateContact(ContactInfo info) throws IOException, RecordStoreException {
        String objectId = saveContact(info).objectId;
        // The object id comes from the record that saveContact just updated, so the cache is
        // written before the contact source.
        this.contactSource.updateItem(objectId, info);
    }

    public final void dial(String number) {
        try {
            if (number == null || number.equals("")) {
                return;
            }
            // Example: number 5551234 becomes tel:5551234. A ConnectionNotFoundException is caught
            // and dropped, so a failed dial shows nothing.
            this.midlet.platformRequest("tel:".concat(String.valueOf(number)));
        } catch (ConnectionNotFoundException e) {
        }
    }
}
