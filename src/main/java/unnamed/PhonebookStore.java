/*
 * Opens the phonebook record store behind a RecordCache and keeps two counters, phonebookVersion
 * and miniblogTimestamp, in a separate "version" store. The constructor loads them, or seeds the
 * store with zeros on first run, and saveVersion writes the current field values back. The version
 * store is opened and closed within each of these calls, while the phonebook store stays open in
 * store.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PhonebookStore {

	public RecordCache phonebook;

	public int phonebookVersion;

	public long miniblogTimestamp;

	public RecordStoreHelper store;

	public long lastUpdate;

	public PhonebookStore() {
		store = new RecordStoreHelper();
		store.openStore("hozomphonebook");
		phonebook = new PhonebookRecords(store);

		RecordStoreHelper versionStore = new RecordStoreHelper();
		versionStore.openStore("version");
		// Any store or read failure below is dropped, leaving a counter at 0 if it had not been
		// read yet.
		try {
			int recordId = -1;
			// On an empty store a record of zeros is written; the fields already hold their
			// default 0, so they match it.
			if (versionStore.store.getNumRecords() == 0) {
				Hashtable versionTable = new Hashtable();
				versionTable.put("phonebookVersion", new Integer(0));
				versionTable.put("miniblogTimestamp", new Long(new Date(0)
						.getTime()));
				versionStore.addRecord(versionTable);
			} else {
				recordId = versionStore.firstRecordId();
				Hashtable versionTable = versionStore.readRecord(recordId);
				if (versionTable != null) {
					if (versionTable.containsKey("phonebookVersion")) {
						phonebookVersion = ((Integer) versionTable
								.get("phonebookVersion")).intValue();
					}
					if (versionTable.containsKey("miniblogTimestamp")) {
						miniblogTimestamp = ((Long) versionTable
								.get("miniblogTimestamp")).longValue();
					}
				}
			}
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreFullException e) {
		} catch (IOException e) {
		} catch (RecordStoreException e) {
		}
		versionStore.closeStore();
	}

	public final void saveVersion() {
		Hashtable versionTable = new Hashtable();
		versionTable.put("phonebookVersion", new Integer(phonebookVersion));
		versionTable.put("miniblogTimestamp", new Long(miniblogTimestamp));
		RecordStoreHelper versionStore = new RecordStoreHelper();
		versionStore.openStore("version");
		try {
			int recordId = versionStore.firstRecordId();
			// If the store holds no record, nothing is written, because this method never adds
			// one.
			if (recordId != -1) {
				versionStore.updateRecord(recordId, versionTable);
			}
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreFullException e) {
		} catch (IOException e) {
		} catch (RecordStoreException e) {
		}
		versionStore.closeStore();
	}

}
