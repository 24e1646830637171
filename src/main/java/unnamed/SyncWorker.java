/*
 * Brings cached phonebook records into line with the phone's contact list and records each change
 * as a ContactSnapshot in a queue. The queue's in-memory list is first rebuilt from its own store
 * rows. A full sync stores each of the owner's contacts as a new record with a status 1 snapshot.
 * An incremental sync matches phone contacts to cached records, builds status 1 (new), 2 (deleted)
 * and 3 (modified) snapshots, then applies each one to the record cache and the queue.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import drarevan.product.hozom.data.ContactInfo;
import drarevan.product.hozom.data.Phone;

/**
 * Minimum-priority thread that rebuilds the snapshot list, then either stores all of the owner's
 * contacts or compares the phone's contacts with the cached records. Every exit from run,
 * including an Exception, sets AppMain.importingContacts to false.
 */
final class SyncWorker extends Thread {

	/**
	 * Supplies the app context, the contacts to import, the view state and the display used below.
	 */
	private final ContactScreen owner;
	/**
	 * true selects the full-sync path, false the comparing path.
	 */
	private boolean fullSync;

	public SyncWorker(ContactScreen owner, boolean fullSync) {
		this.owner = owner;
		this.fullSync=fullSync;
		this.setPriority(Thread.MIN_PRIORITY);
	}

	public final void run() {
        try {
            AppContext context = owner.app;
            RecordCache oCache = context.phonebookStore.phonebook;
            AbstractContactList listStore = context.getSyncContext().queue;
            // Rows of the queue's own store, read fresh so the in-memory queue matches what was
            // saved.
            Hashtable records[] = listStore.store.readAllRecords();
            // Reached only after the read succeeds; if the read throws, the old list is kept and
            // the catch block runs.
            listStore.items.removeAllElements();
            if (records != null) {
                ContactSnapshot snapshot;
                for (int i = 0, j = records.length; i < j; i++) {
                    if (records[i] != null) {
                        snapshot = null;
                        ContactSnapshot record = null;
                        // A ContactInfo is made only once a key other than recordID, SN or Flag
                        // appears, so a row with just those keys gives a snapshot whose info is
                        // null. Any such key creates the info, yet only NM, PN, PT, BD, ORG and PS
                        // fill it.
                        boolean inited = false;
                        Hashtable table = records[i];
                        if ((table != null) && (table.size() != 0)) {
                            record = new ContactSnapshot();
                            ContactInfo info = null;
                            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                                String key = (String) keys.nextElement();
                                Object value = table.get(key);
                                if ("recordID".equals(key)) {
                                    record.recordId = ((Integer) value).intValue();
                                } else if ("SN".equals(key)) {
                                    record.contactSN = ((Long) value).longValue();
                                } else if ("Flag".equals(key)) {
                                    record.status = ((Integer) value).intValue();
                                } else {
                                    if (!inited) {
                                        info = new ContactInfo();
                                        inited = true;
                                    }
                                    if ("NM".equals(key)) {
                                        info.setName(value.toString());
                                    } else if ("PN".equals(key)) {
                                        info.setMobilePhone(value.toString());
                                    } else if ("PT".equals(key)) {
                                        info.setPhoneType(value.toString());
                                    } else if ("BD".equals(key)) {
                                        info.setBirthday(new Date(((Long) value).longValue()));
                                    } else if ("ORG".equals(key)) {
                                        info.setOrganization(value.toString());
                                    } else if ("PS".equals(key)) {
                                        info.setPosition(value.toString());
                                    }
                                }
                            }
                            record.info = info;
                            snapshot = record;
                        }
                        if (snapshot != null) {
                            listStore.items.addElement(snapshot);
                        }
                    }
                }
            }
            // full sync: store every contact of the owner as a new record
            if (fullSync) {
                // Nothing is imported when there are no contacts or the reload flag is already
                // set; only the importing flag is cleared.
                if ((owner.getContacts() == null) || (owner.reloadFlag)) {
                    AppMain.importingContacts = false;
                    return;
                }
                // The flag is set before the loop, so a later full sync stops at the check above
                // while the flag stays set.
                owner.setReloadFlag();
                for (int i = 0; i < owner.getContacts().length; i++) {
                    // addRecord gives each contact a recordId, and its SN goes into a status 1
                    // snapshot, the same status the apply loop below treats as a new record.
                    oCache.addRecord(owner.getContacts()[i]);
                    ContactSnapshot snapshot = new ContactSnapshot();
                    snapshot.contactSN = owner.getContacts()[i].info.getContactSN();
                    snapshot.status = 1;
                    listStore.add(snapshot);
                }
                AppMain.importingContacts = false;
                // The repaint happens only when viewState is 6; the display then switches to
                // gameScreen, and this path returns without calling refresh.
                if (owner.viewState == 6) {
                    owner.repaint();
                }
                owner.midlet.display.setCurrent(owner.gameScreen);
                return;
            }

            // incremental sync: compare the phone's contacts with the cached records
            Vector snapshots = new Vector();
            ContactListManager origin = context.contacts.contactStore;
            RecordCache cache = context.phonebookStore.phonebook;
            // cachedRecords holds cached records by objectId, phoneContacts the phone contacts by
            // UID. A cached record matches a phone contact when its objectId equals that UID.
            Hashtable cachedRecords = cache.getRecordMap();
            // The phone entries are copied into a table of their own, since getItems returns the
            // manager's shared items table. A null result throws on keys() and lands in the catch
            // block.
            Hashtable phoneContacts = new Hashtable();
            Hashtable originItems = origin.getItems();
            Enumeration originKeys = originItems.keys();
            while (originKeys.hasMoreElements()) {
                Object key = originKeys.nextElement();
                phoneContacts.put(key, originItems.get(key));
            }

            for (Enumeration phoneKeys = phoneContacts.keys(); phoneKeys.hasMoreElements();) {
                String key = (String) phoneKeys.nextElement();
                if (cachedRecords.containsKey(key)) {
                    ContactRecord cachedRecord = (ContactRecord) cachedRecords.get(key);
                    ContactConverter phoneContact = (ContactConverter) phoneContacts.get(key);
                    ContactSnapshot modifiedSnapshot = null;
                    // unchanged starts from the name comparison; with a mobile Phone, the type and
                    // the mobile, home and work numbers must also match. Without one, the contact
                    // counts as changed only when the cached record has a mobile number, and home
                    // and work numbers are not compared. Example: no phone-side mobile but a
                    // cached mobile gives a status 3 snapshot.
                    boolean unchanged = AppContext.equalsTrimmed(phoneContact.getDisplayName(), cachedRecord.info.getName());
                    Phone originPhone = phoneContact.getPhone();
                    if (originPhone != null) {
                        unchanged = unchanged && (AppContext.equalsTrimmed(originPhone.getPhoneType(), cachedRecord.info.getPhoneType())
                                && AppContext.equalsTrimmed(originPhone.getNumber(), cachedRecord.info.getMobilePhone())
                                && AppContext.equalsTrimmed(phoneContact.getHomePhone(), cachedRecord.info.getHomePhone())
                                && AppContext.equalsTrimmed(phoneContact.getWorkPhone(), cachedRecord.info.getWorkPhone()));
                    } else if (cachedRecord.info.getMobilePhone() != null) {
                        unchanged = false;
                    }
                    if (!unchanged) { // need modify
                        ContactRecord phoneRecord = cache.createRecord();
                        // createRecord's time-based SN is overwritten at once with the cached SN,
                        // so the modified record keeps its identity.
                        phoneRecord.setSN(cachedRecord.info.getContactSN());
                        phoneRecord.setName(phoneContact.getDisplayName());
                        if (phoneContact.getPhone() != null) {
                            phoneRecord.setMobilePhone(phoneContact.getPhone().getNumber());
                            phoneRecord.setPhoneType(phoneContact.getPhone().getPhoneType());
                        }
                        phoneRecord.setHomePhone(phoneContact.getHomePhone());
                        phoneRecord.setWorkPhone(phoneContact.getWorkPhone());
                        modifiedSnapshot = new ContactSnapshot();
                        modifiedSnapshot.contactSN = cachedRecord.info.getContactSN();
                        modifiedSnapshot.status = 3;
                        // info holds the cached values and originalInfo the phone-side ones; the
                        // apply step builds the new record from originalInfo.
                        modifiedSnapshot.info = cachedRecord.info;
                        modifiedSnapshot.originalInfo = phoneRecord.info;
                        snapshots.addElement(modifiedSnapshot);
                    }
                    // Matched keys leave cachedRecords, so whatever remains after the loop exists
                    // only in the cache and is treated as deleted.
                    cachedRecords.remove(key);
                } else {// need add
                    // The SN of the record returned by toRecord is the SN the apply step stores
                    // the new record under.
                    ContactRecord phoneRecord = ((ContactConverter) phoneContacts.get(key)).toRecord(cache);
                    ContactSnapshot addedSnapshot = new ContactSnapshot();
                    addedSnapshot.contactSN = phoneRecord.info.getContactSN();
                    // objectId carries the phone-side UID, kept by the new record so the next sync
                    // can match the record.
                    addedSnapshot.objectId = key;
                    addedSnapshot.originalInfo = phoneRecord.info;
                    addedSnapshot.status = 1;
                    snapshots.addElement(addedSnapshot);
                }
            }
            // A deletion carries only the SN; the apply step finds the cached record by it.
            if (cachedRecords.size() > 0) {
                Enumeration deletedKeys = cachedRecords.keys();
                while (deletedKeys.hasMoreElements()) {
                    ContactRecord deletedRecord = (ContactRecord) cachedRecords.get(deletedKeys.nextElement());
                    ContactSnapshot deletedSnapshot = new ContactSnapshot();
                    deletedSnapshot.contactSN = deletedRecord.info.getContactSN();
                    deletedSnapshot.status = 2;
                    snapshots.addElement(deletedSnapshot);
                }
            }
            // With nothing to apply, only the flag is cleared, and the screen repaints only when
            // viewState is 6.
            if (snapshots.size() == 0) {//no changes
                AppMain.importingContacts = false;
                if (owner.viewState == 6) {
                    owner.repaint();
                }
                return;
            }
            ContactSnapshot oldSnapshot, existingSnapshot;
            ContactRecord newRecord;
            // Snapshots are applied in the order they were built: adds and modifies in Hashtable
            // key order, then all deletions.
            for (int i = 0; i < snapshots.size(); i++) {
                oldSnapshot = (ContactSnapshot) snapshots.elementAt(i);
                switch (oldSnapshot.status) {
                    case 1://-----------------------------new snapshot
                        newRecord = oCache.createRecord();
                        // The fresh record's info is replaced by the phone-side ContactInfo, so
                        // its SN is the one chosen in the compare step, not createRecord's.
                        newRecord.info = oldSnapshot.originalInfo;
                        newRecord.objectId = oldSnapshot.objectId;
                        oCache.addRecord(newRecord);
                        listStore.add(oldSnapshot);
                        break;
                    case 2://-----------------------------deleted snapshot
                        long sn = oldSnapshot.contactSN;
                        ContactRecord cachedRecord = oCache.findRecordBySN(sn);
                        // removeRecord does nothing for a null record, so an SN missing from the
                        // cache is not an error here.
                        oCache.removeRecord(cachedRecord);
                        // A pending modify (status 3) is replaced by this delete. Any other
                        // pending entry for the SN, such as an add, is dropped with nothing
                        // queued, so an add followed by a delete cancel out. With no pending
                        // entry, the delete is queued.
                        existingSnapshot = listStore.findById(sn);
                        if (existingSnapshot != null) {
                            int status = existingSnapshot.status;
                            listStore.remove(existingSnapshot);
                            if (status == 3) {
                                listStore.add(oldSnapshot);
                            }
                        } else {
                            listStore.add(oldSnapshot);
                        }
                        break;
                    case 3://-----------------------------modified snapshot
                        sn = oldSnapshot.contactSN;
                        cachedRecord = oCache.findRecordBySN(sn);
                        // The store row id of the old record decides which row updateRecord
                        // overwrites.
                        int recordID = cachedRecord.recordId;
                        newRecord = oCache.createRecord();
                        newRecord.info = oldSnapshot.originalInfo;
                        // When the mobile number is unchanged, the cached ContactInfo is kept and
                        // its name, phone type, home and work numbers replaced, so fields outside the
                        // compared set survive. Otherwise the phone-side info replaces the whole record.
                        if ((newRecord.info.getMobilePhone() != null)
                                && (newRecord.info.getMobilePhone().equals(cachedRecord.info.getMobilePhone()))) {
                            newRecord.info = cachedRecord.info;
                            newRecord.setName(oldSnapshot.originalInfo.getName());
                            newRecord.setPhoneType(oldSnapshot.originalInfo.getPhoneType());
                            newRecord.setHomePhone(oldSnapshot.originalInfo.getHomePhone());
                            newRecord.setWorkPhone(oldSnapshot.originalInfo.getWorkPhone());
                        }
                        // The phone UID in objectId survives the update, so getRecordMap still
                        // matches the record on the next sync.
                        newRecord.objectId = cachedRecord.objectId;
                        // newRecord carries the cached SN in both branches above, either set on
                        // originalInfo during the compare or kept in the cached info, so
                        // updateRecord finds the Vector slot by SN.
                        oCache.updateRecord(recordID, newRecord);
                        existingSnapshot = listStore.findById(sn);
                        // A pending entry for this SN, add or modify, is left as it is; the modify
                        // is queued only when none exists.
                        if (existingSnapshot == null) {
                            listStore.add(oldSnapshot);
                        }
                        break;
                }
            }
            // refresh runs before the importing flag is cleared and the screen repainted.
            owner.refresh(fullSync);
            AppMain.importingContacts = false;
            owner.repaint();
        }catch(Exception e){
        	// Any Exception ends the sync here, and records written before it stay written. In
        	// debugMode the alert shows the exception text; otherwise a fixed message is shown.
        	AppMain.importingContacts = false;
        	if(AppMain.debugMode){
        		owner.showAlert("intrasyncException:", e.toString());
        	}else{
        		owner.showAlert("软件不正确", "无法读取正确的数据!");
        	}
        }
	}

}
