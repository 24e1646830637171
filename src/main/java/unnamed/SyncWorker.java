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
 * including an Exception, sets AppMain.enabled to false.
 */
final class SyncWorker extends Thread {

	private final ContactScreen owner;
	private boolean fullSync;

	public SyncWorker(ContactScreen owner, boolean fullSync) {
		this.owner = owner;
		this.fullSync=fullSync;
		this.setPriority(Thread.MIN_PRIORITY);
	}

	public final void run() {
        try {
            AppContext2 context = owner.app;
            RecordCache oCache = context.sync.phonebook;
            AbstractContactList listStore = context.getSession().queue;
            // Rebuilds listStore.items before either sync mode. Null or empty rows add nothing.
            Hashtable records[] = listStore.store.readAllRecords();
            listStore.items.removeAllElements();
            if (records != null) {
                ContactSnapshot snapshot;
                for (int i = 0, j = records.length; i < j; i++) {
                    if (records[i] != null) {
                        snapshot = null;
                        ContactSnapshot record = null;
                        boolean inited = false;
                        Hashtable table = records[i];
                        if ((table != null) && (table.size() != 0)) {
                            record = new ContactSnapshot();
                            ContactInfo info = null;
                            for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                                String key = (String) keys.nextElement();
                                Object value = table.get(key);
                                // "recordID", "SN" and "Flag" fill the snapshot itself. Any other
                                // key creates the ContactInfo on first use, so a row holding only
                                // these three keys leaves info null.
                                if ("recordID".equals(key)) {
                                    record.type = ((Integer) value).intValue();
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
                // A null contact array or a set reload flag ends the full sync without storing
                // anything.
                if ((owner.getContacts() == null) || (owner.reloadFlag)) {
                    AppMain.enabled = false;
                    return;
                }
                owner.setReloadFlag();
                for (int i = 0; i < owner.getContacts().length; i++) {
                    oCache.addRecord(owner.getContacts()[i]);
                    ContactSnapshot snapshot = new ContactSnapshot();
                    snapshot.contactSN = owner.getContacts()[i].info.getContactSN();
                    // Status 1 marks an added contact, 2 a deleted one and 3 a modified one, as
                    // the switch below uses them.
                    snapshot.status = 1;
                    listStore.add(snapshot);
                }
                AppMain.enabled = false;
                if (owner.viewState == 6) {
                    owner.repaint2();
                }
                owner.midlet.display.setCurrent(owner.gameScreen);
                return;
            }

            // incremental sync: compare the phone's contacts with the cached records
            Vector snapshots = new Vector();
            ContactListManager origin = context.contacts.contactStore;
            RecordCache cache = context.sync.phonebook;
            // manager0 holds cached records by objectId, manager1 the phone contacts by formatted
            // name. A cached record matches a phone contact when its objectId equals that name.
            Hashtable manager0 = cache.getRecordMap();
            Hashtable manager1 = new Hashtable();
            Hashtable temp = origin.getItems();
            Enumeration originKeys = temp.keys();
            while (originKeys.hasMoreElements()) {
                Object key = originKeys.nextElement();
                manager1.put(key, temp.get(key));
            }

            for (Enumeration keys1 = manager1.keys(); keys1.hasMoreElements();) {
                String key = (String) keys1.nextElement();
                if (manager0.containsKey(key)) {
                    ContactRecord oMessage = (ContactRecord) manager0.get(key);
                    ContactConverter nMessage = (ContactConverter) manager1.get(key);
                    ContactSnapshot modifiedSnapshot = null;
                    // A contact counts as unchanged only if its name matches and, when it has a
                    // phone, its phone type, mobile, home and work numbers match too. Home and
                    // work numbers are not compared when the phone contact has no phone. A contact
                    // without a phone but with a cached mobile number is always modified.
                    boolean flag = AppContext2.equalsTrimmed(nMessage.getDisplayName(), oMessage.info.getName());
                    Phone originPhone = nMessage.getPhone();
                    if (originPhone != null) {
                        flag = flag && (AppContext2.equalsTrimmed(originPhone.getPhoneType(), oMessage.info.getPhoneType())
                                && AppContext2.equalsTrimmed(originPhone.getNumber(), oMessage.info.getMobilePhone())
                                && AppContext2.equalsTrimmed(nMessage.getPreferredPhone(), oMessage.info.getHomePhone())
                                && AppContext2.equalsTrimmed(nMessage.getSecondaryPhone(), oMessage.info.getWorkPhone()));
                    } else if (oMessage.info.getMobilePhone() != null) {
                        flag = false;
                    }
                    if (!flag) { // need modify
                        // Phone-side values go to originalInfo and cached ones to info. The
                        // modified case below writes originalInfo back to the cache.
                        ContactRecord newMessage = cache.createRecord();
                        newMessage.setSN(oMessage.info.getContactSN());
                        newMessage.setName(nMessage.getDisplayName());
                        if (nMessage.getPhone() != null) {
                            newMessage.setMobilePhone(nMessage.getPhone().getNumber());
                            newMessage.setPhoneType(nMessage.getPhone().getPhoneType());
                        }
                        newMessage.setHomePhone(nMessage.getPreferredPhone());
                        newMessage.setWorkPhone(nMessage.getSecondaryPhone());
                        modifiedSnapshot = new ContactSnapshot();
                        modifiedSnapshot.contactSN = oMessage.info.getContactSN();
                        modifiedSnapshot.status = 3;
                        modifiedSnapshot.info = oMessage.info;
                        modifiedSnapshot.originalInfo = newMessage.info;
                        snapshots.addElement(modifiedSnapshot);
                    }
                    // Matched keys leave manager0, so whatever remains after the loop exists only
                    // in the cache and is treated as deleted.
                    manager0.remove(key);
                } else {// need add
                    ContactRecord newMessage = ((ContactConverter) manager1.get(key)).toRecord(cache);
                    ContactSnapshot addedSnapshot = new ContactSnapshot();
                    addedSnapshot.contactSN = newMessage.info.getContactSN();
                    // title carries the phone-side name, later stored as objectId so the next sync
                    // can match the record.
                    addedSnapshot.title = key;
                    addedSnapshot.originalInfo = newMessage.info;
                    addedSnapshot.status = 1;
                    snapshots.addElement(addedSnapshot);
                }
            }
            if (manager0.size() > 0) {
                Enumeration enum3 = manager0.keys();
                while (enum3.hasMoreElements()) {
                    ContactRecord delMessage = (ContactRecord) manager0.get(enum3.nextElement());
                    ContactSnapshot deletedSnapshot = new ContactSnapshot();
                    deletedSnapshot.contactSN = delMessage.info.getContactSN();
                    deletedSnapshot.status = 2;
                    snapshots.addElement(deletedSnapshot);
                }
            }
            // With nothing to apply, only the flag is cleared, and the screen repaints only when
            // viewState is 6.
            if (snapshots.size() == 0) {//no changes
                AppMain.enabled = false;
                if (owner.viewState == 6) {
                    owner.repaint2();
                }
                return;
            }
            ContactSnapshot oldSnapshot, existingSnapshot;
            ContactRecord newRecord;
            for (int i = 0; i < snapshots.size(); i++) {
                oldSnapshot = (ContactSnapshot) snapshots.elementAt(i);
                switch (oldSnapshot.status) {
                    case 1://-----------------------------new snapshot
                        newRecord = oCache.createRecord();
                        newRecord.info = oldSnapshot.originalInfo;
                        newRecord.objectId = oldSnapshot.title;
                        oCache.addRecord(newRecord);
                        listStore.add(oldSnapshot);
                        break;
                    case 2://-----------------------------deleted snapshot
                        // findRecordBySN may return null, which removeRecord ignores. An existing
                        // snapshot for this serial number is dropped. The delete snapshot replaces
                        // it only when that snapshot was a modification, so an earlier add and
                        // this delete cancel out.
                        long sn = oldSnapshot.contactSN;
                        ContactRecord oldmessage = oCache.findRecordBySN(sn);
                        oCache.removeRecord(oldmessage);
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
                        oldmessage = oCache.findRecordBySN(sn);
                        int recordID = oldmessage.recordId;
                        newRecord = oCache.createRecord();
                        newRecord.info = oldSnapshot.originalInfo;
                        // When the mobile number is unchanged, the cached ContactInfo is kept and
                        // its name, phone type, home and work numbers replaced, so fields outside the
                        // compared set survive. Otherwise the phone-side info replaces the whole record.
                        if ((newRecord.info.getMobilePhone() != null)
                                && (newRecord.info.getMobilePhone().equals(oldmessage.info.getMobilePhone()))) {
                            newRecord.info = oldmessage.info;
                            newRecord.setName(oldSnapshot.originalInfo.getName());
                            newRecord.setPhoneType(oldSnapshot.originalInfo.getPhoneType());
                            newRecord.setHomePhone(oldSnapshot.originalInfo.getHomePhone());
                            newRecord.setWorkPhone(oldSnapshot.originalInfo.getWorkPhone());
                        }
                        // Carrying objectId over keeps the record matched to the same phone
                        // contact.
                        newRecord.objectId = oldmessage.objectId;
                        oCache.updateRecord(recordID, newRecord);
                        existingSnapshot = listStore.findById(sn);
                        // An existing snapshot for this serial number is kept as is, so an earlier
                        // add stays an add.
                        if (existingSnapshot == null) {
                            listStore.add(oldSnapshot);
                        }
                        break;
                }
            }
            owner.refresh(fullSync);
            AppMain.enabled = false;
            owner.repaint2();
        }catch(Exception e){
        	AppMain.enabled = false;
        	if(AppMain.debugMode){
        		owner.showAlert("intrasyncException:", e.toString());
        	}else{
        		owner.showAlert("软件不正确", "无法读取正确的数据!");
        	}
        }
	}

}
