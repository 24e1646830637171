/*
 * Synchronises the local phonebook with the server in one round trip. syncPhonebook turns each
 * pending ContactSnapshot in the sync queue into a ContactSyncentry and sends the resulting
 * PhonebookChange, with the stored version and timestamp, through an RPC call. It then applies the
 * server's returned PhonebookChange: the pending queue is emptied from both its list and its
 * record store, and contacts are updated, added or deleted through the ContactController. The
 * server's version and timestamp are stored only after that completes without an exception.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import drarevan.product.hozom.data.ContactInfo;
import drarevan.product.hozom.data.ContactSyncentry;
import drarevan.product.hozom.data.PhonebookChange;

/**
 * Phonebook sync helper class.
 */
public final class PhonebookSyncer {

    /**
     * External object reference.
     */
    private ContactController contactStore;
    /**
     * This holds shared application state: it supplies the sync queue and the phonebook store
     * whose version, timestamp and records are read and written here.
     */
    private AppContext app;
    private ProgressView progress;

    /**
     * Statics.
     */
    private static Class phonebookChangeClass;


    public PhonebookSyncer(AppContext app, ContactController contactStore, ProgressView progress) {
        this.app = app;
        this.contactStore = contactStore;
        this.progress = progress;
    }

    /**
     * Perform a sync.
     */
    public final boolean syncPhonebook() throws Exception {

        // Send command.
        String url = AppMain.phonebookPath + SessionHolder.sessionId;
        String method = "synchronizePhonebook";
        // The lookup runs once and is cached in the static field for later syncs; a missing class
        // surfaces as NoClassDefFoundError.
        if (phonebookChangeClass == null) {
            phonebookChangeClass = loadClass("drarevan.product.hozom.data.PhonebookChange");
        }

        AbstractContactList queue = app.getSyncContext().queue;
        PhonebookChange localChanges = buildChangeSet(queue);

        Object[] args = new Object[] {localChanges};
        RpcCall call = new RpcCall(method, args);
        RpcClient client = new RpcClient(url);
        client.invoke(call);

        // The result must be a PhonebookChange, or this cast throws ClassCastException.
        PhonebookChange remoteChanges = (PhonebookChange)client.result;
        applyChangeSet(remoteChanges, queue);
        // These are set only after the changes are applied, so an exception while applying leaves
        // the previous version and timestamp in place.
        app.phonebookStore.phonebookVersion = remoteChanges.getVersion();
        app.phonebookStore.saveVersion();
        app.phonebookStore.lastUpdate = remoteChanges.getTimestamp().getTime();

        return true;
    }
    
    /**
     * Null equals null or the empty string, but a non-null value is compared with equals. So
     * (null, "") is true while ("", null) is false.
     */
    private static boolean equalsNullable(String a, String b) {
    	if (a == null) return b == null || b.equals("");
    	return a.equals(b);
    }
    
    

    /**
     * Build sync change set.
     */
    private PhonebookChange buildChangeSet(AbstractContactList queue) throws Exception {

        // Construct changeset.
    	int count = queue.count();
        PhonebookChange changes = new PhonebookChange();
        changes.setVersion(app.phonebookStore.phonebookVersion);
        changes.setTimestamp(new Date(app.phonebookStore.lastUpdate));

        // Update progress bar.
        int carry = progress.getTargetProgress();
        progress.setTargetProgress(progress.getBarWidth());
        if (carry != progress.getBarWidth()) {
            progress.setProgress(carry);
        }
        progress.setCaption("备份中,请稍等...");

        // Build through entries.
        System.out.println("count:" + count);
        // With an empty queue no entry list is set, so the change set carries only the version and
        // timestamp.
        if (count != 0) {
            Vector entries = new Vector();

            for (int i = 0; i < count; ++i) {
                ContactSnapshot record = (ContactSnapshot)queue.items.elementAt(i);
                String keyword = null;
                ContactInfo contact = null;
                ContactInfo originContact = null;

                // Status 1 sends the stored contact as the origin with no new contact. Status 2
                // sends a bare ContactInfo carrying only the serial number. Status 3 sends the
                // stored contact as the origin and the snapshot's info, stamped with the serial
                // number, as the new contact. Any other status still adds an entry with a null
                // action and both contacts null.
                switch (record.status) {
                case 1:
                    keyword = "Add";
                    originContact = contactStore.getContact(record.contactSN);
                    break;

                case 2:
                    keyword = "Delete";
                    contact = new ContactInfo();
                    contact.setContactSN(record.contactSN);
                    break;

                case 3:
                    keyword = "Modify";
                    originContact = contactStore.getContact(record.contactSN);
                    contact = record.info;
                    contact.setContactSN(record.contactSN);
                    break;

                }

                entries.addElement(new ContactSyncentry(keyword, originContact, contact));
            }
            changes.setContactSyncentries(entries);
        }

        return changes;
    }

    /**
     * Update using change set.
     */
    private void applyChangeSet(PhonebookChange changeSet, AbstractContactList queue) throws Exception {

        // Clear local pending change records.
        int count = queue.count();
        // Items are removed from the end backwards so that index count-i-1 stays valid as the
        // Vector shrinks, and each item's record is also deleted from the queue's store. Example:
        // with 3 items, indexes 2, 1 and 0 are removed in turn.
        for (int i = 0; i < count; ++i) {

            queue = app.getSyncContext().queue;
            ContactSnapshot state = (ContactSnapshot)queue.items.elementAt(count - i - 1);
            int recordId = state.recordId;
            queue.items.removeElementAt(count - i - 1);
            queue.store.deleteRecord(recordId);
        }

        // Parse change set.
        Vector entries = changeSet.getContactSyncentries();
        if (entries != null) {
            // Contacts who become friends are collected only when a miniblog timestamp greater
            // than zero has been stored.
            long miniblogTimestamp = app.phonebookStore.miniblogTimestamp;
            Vector newFriends = new Vector();
            count = entries.size();
            Vector addedContacts = new Vector();
            for (int i = 0; i < count; ++i) {

                ContactSyncentry entry = (ContactSyncentry)entries.elementAt(i);
                String action = entry.getAction();
                System.out.println(action + i);
                ContactInfo newContact;
                // Detail entries only update a record already in the phonebook; an unknown serial
                // number is ignored. The optional fields change only when the server sends a
                // non-null value, while location, constellation, HID and friendship are always
                // overwritten.
                if ("Detail".equals(action)) {
	                newContact = entry.getNewContact();
	                ContactRecord oldContact;
	                if ((oldContact = app.phonebookStore.phonebook.findRecordBySN(newContact.getContactSN())) != null) {
	                	if(newContact.getBirthday() != null)
	                		oldContact.setBirthday(newContact.getBirthday());
	                	if(newContact.getOrganization() != null)
	                		oldContact.setOrganization(newContact.getOrganization());
	                	if(newContact.getPosition() != null)
	                		oldContact.setPosition(newContact.getPosition());

	                	if(newContact.getEmail() != null)
	                		oldContact.setEmail(newContact.getEmail());
	                	if(newContact.getWebsite() != null)
	                		oldContact.setWebsite(newContact.getWebsite());
	                	if(newContact.getQq() != null)
	                		oldContact.setQq(newContact.getQq());
	                	if(newContact.getMsn() != null)
	                		oldContact.setMsn(newContact.getMsn());
	            		oldContact.setLocation(newContact.getLocation());
	            		oldContact.setConstellation(newContact.getConstellation());
	                	oldContact.setHid(newContact.getContactHID());
	                	// The not-friend to friend change is checked before the friendship flag is
	                	// overwritten below.
	                	if(oldContact.info.getFriendShip() == false && newContact.getFriendShip() == true) {
	                		if(miniblogTimestamp > 0l)
                    			newFriends.addElement(newContact);
	                	}
	                	oldContact.setFriendShip(newContact.getFriendShip());
	                	contactStore.saveContact(oldContact.info);
	                }
                } else if ("Add".equals(action)) {
                	newContact = entry.getNewContact();
                    // Added contacts are batched and saved together after the loop.
                    addedContacts.addElement(newContact);
                    if (miniblogTimestamp > 0l && newContact.getFriendShip()) {
                    	newFriends.addElement(newContact);
                    }
                } else if ("Modify".equals(action)) {
                	newContact = entry.getNewContact();
                	//OK先看看过去是不是火友
                	ContactRecord oldContact = app.phonebookStore.phonebook.findRecordBySN(newContact.getContactSN());
                	if(oldContact != null && oldContact.info.getFriendShip() == false && newContact.getFriendShip() == true) {
                		if(miniblogTimestamp > 0l)
                			newFriends.addElement(newContact);
                	}
                    //then save
                    if (oldContact != null) {
                        // updateContact updates the stored record and the phone's contact, whether
                        // the name, phone type, mobile, home or work number changed. A Modify for an
                        // unknown serial number stores nothing.
                        if (!equalsNullable(oldContact.info.getName(), newContact.getName())) {
                            contactStore.updateContact(newContact);
                        } else if (!equalsNullable(oldContact.info.getPhoneType(), newContact.getPhoneType())) {
                            contactStore.updateContact(newContact);
                        } else if (!equalsNullable(oldContact.info.getMobilePhone(), newContact.getMobilePhone())) {
                            contactStore.updateContact(newContact);
                        } else {
                            contactStore.updateContact(newContact);
                        }
                    }
                } else if ("Delete".equals(action)) {
                    ContactInfo oldContact = entry.getOldContact();
                    long contactSn = oldContact.getContactSN();
                    // A delete for a serial number that is absent from the cache is skipped.
                    if (contactStore.cache.hasRecordSN(oldContact.getContactSN())) {
                        contactStore.deleteRecord(contactSn);
                    }
                }
            }

            //add the ones in new list
            System.out.println("parseChangeSet size = " + newFriends.size());
            // This runs even when no Add entries arrived, in which case it receives an empty
            // Vector.
            contactStore.saveContacts(addedContacts);
            //if newly added friend, reload the  miniblog
            if (newFriends.size() != 0) {
            	// Miniblogs for newly befriended contacts are loaded starting from Date(0), the
            	// epoch.
            	new MiniblogSync(app).loadMiniblogs(newFriends, new Date(0));
            }
        }

    }

    // Helper functions.
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException eCNF) {
            throw new NoClassDefFoundError(eCNF.getMessage());
        }
    }

}
