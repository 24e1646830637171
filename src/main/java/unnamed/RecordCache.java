/*
 * Keeps an in-memory Vector of ContactRecords that mirrors the rows of a RecordStoreHelper. reload
 * rebuilds the Vector from the store's rows, turning each Hashtable of short keys into a record.
 * toHashtable turns a record back into that same key set for addRecord and updateRecord. In the
 * Vector a record is identified by its ContactInfo SN and in the store by recordId, while
 * getRecordMap indexes records by objectId. The methods that touch the Vector are synchronized on
 * the cache, so a reload and a write never interleave.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import drarevan.product.hozom.data.ContactInfo;
import drarevan.product.hozom.data.Miniblog;

public abstract class RecordCache {
	private RecordStoreHelper store;
	/**
	 * Order follows the store read and any later adds; getRecordAt indexes into it.
	 */
	private Vector records;

	public RecordCache(RecordStoreHelper store) {
		this.store = store;
		records = new Vector();
	}

	public final ContactRecord createRecord() {
		ContactInfoHolder contact = new ContactInfoHolder(new ContactInfo());
		// The SN starts as the current time in milliseconds; reload and callers may overwrite it
		// or replace info entirely.
		contact.setSN(TimeUtil.currentMillis());
		return contact;
	}
	
	public final synchronized Hashtable getRecordMap() {
		// Hashtable rejects null keys, so every record needs a non-null objectId here; of two
		// records with the same objectId, only the later one is kept.
		Hashtable map = new Hashtable();
		int size;
		ContactRecord contact;
		if (records == null)
			return null;
		size = records.size();
		for (int i = 0; i < size; i++) {
			contact = (ContactRecord) records.elementAt(i);
			map.put(contact.objectId, records.elementAt(i));
		}
		return map;
	}

	public final synchronized void reload() throws IOException, RecordStoreException {
		Hashtable[] rows = store.readAllRecords();
		// The Vector is emptied before the null check, so a null read leaves the cache empty
		// rather than stale.
		records.removeAllElements();
		if (rows == null) {
			return;
		}
		int size = rows.length;
		for (int i = 0; i < size; i++) {
			ContactRecord contact = null;
			Hashtable record = rows[i];
			// Null or empty rows produce no record. Unknown keys are skipped, so a row holding
			// only unknown keys still yields a record with default fields.
			if ((record != null) && (record.size() != 0)) {
				contact = createRecord();
				for (Enumeration keys = record.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					Object value = record.get(key);
					if ("recordID".equals(key)) {
						// Values are cast by key: recordID is an Integer; LID, HID, BD, BlogSN and
						// BlogTS are Long; FS is Boolean; the rest go through toString. A value of
						// another type throws ClassCastException and stops the reload partway.
						contact.recordId = ((Integer) value).intValue();
					} else if ("LID".equals(key)) {
						// LID replaces the time-based SN that createRecord set.
						contact.setSN(((Long) value).longValue());
					} else if ("HID".equals(key)) {
						contact.setHid(((Long) value).longValue());
					} else if ("OID".equals(key)) {
						contact.objectId = value.toString();
					} else if ("NM".equals(key)) {
						contact.setName(value.toString());
					} else if ("PT".equals(key)) {
						contact.setPhoneType(value.toString());
					} else if ("PN".equals(key)) {
						contact.setMobilePhone(value.toString());
					} else if ("HPN".equals(key)) {
						contact.setHomePhone(value.toString());
					} else if ("WPN".equals(key)) {
						contact.setWorkPhone(value.toString());
					} else if ("BD".equals(key)) {
						contact.setBirthday(new Date(((Long) value).longValue()));
					} else if ("CONSTELLATION".equals(key)) {
						contact.setConstellation(value.toString());
					} else if ("EMAIL".equals(key)) {
						contact.setEmail(value.toString());
					} else if ("WEB".equals(key)) {
						contact.setWebsite(value.toString());
					} else if ("QQ".equals(key)) {
						contact.setQq(value.toString());
					} else if ("MSN".equals(key)) {
						contact.setMsn(value.toString());
					} else if ("ORG".equals(key)) {
						contact.setOrganization(value.toString());
					} else if ("PS".equals(key)) {
						contact.setPosition(value.toString());
					} else if ("LOC".equals(key)) {
						contact.setLocation(value.toString());
					} else if ("FS".equals(key)) {
						contact.setFriendShip(((Boolean) value).booleanValue());
					} else if ("BlogSN".equals(key)) {
						// Hashtable enumeration order is not fixed, so each of the three blog keys
						// creates the Miniblog if it is still missing.
						long sn = ((Long) value).longValue();
						if (contact.miniblog == null) {
							contact.miniblog = new Miniblog();
						}
						contact.miniblog.setMiniblogSN(sn);
					} else if ("BlogCT".equals(key)) {
						String ct = value.toString();
						if (contact.miniblog == null) {
							contact.miniblog = new Miniblog();
						}
						contact.miniblog.setMessageText(ct);
					} else if ("BlogTS".equals(key)) {
						Date ts = new Date(((Long) value).longValue());
						if (contact.miniblog == null) {
							contact.miniblog = new Miniblog();
						}
						contact.miniblog.setTimestamp(ts);
					}
				}
			}
			if (contact != null) {
				records.addElement(contact);
			}
		}
	}

	public final synchronized ContactRecord getRecordAt(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside the Vector.
		return (ContactRecord) records.elementAt(index);
	}

	public final synchronized ContactRecord findRecordBySN(long sn) {
		// Linear scan returning the first record whose SN matches, or null.
		for (int i = 0; i < records.size(); i++) {
			ContactRecord item = (ContactRecord) records.elementAt(i);
			if (sn == item.info.getContactSN()) {
				return item;
			}
		}
		return null;
	}

	public final synchronized void addRecord(ContactRecord item) throws IOException, RecordStoreException {
		// The store write comes first and supplies recordId, so if it throws, the Vector is left
		// unchanged.
		item.recordId = store.addRecord(toHashtable(item));
		records.addElement(item);
	}

	public final synchronized void updateRecord(int sourceRecordId, ContactRecord item) throws IOException, RecordStoreException {
		// The record is located by SN, not by recordId; an item whose SN is not cached leaves both
		// the store and the Vector untouched.
		int index = indexOfRecord(item);
		if (index == -1) {
			return;
		}
		// sourceRecordId picks the store row, so the caller passes the id of the row being
		// replaced; item.recordId is not read here.
		store.updateRecord(sourceRecordId, toHashtable(item));
		records.setElementAt(item, index);
	}

	public final synchronized void removeRecord(ContactRecord item) throws IOException, RecordStoreException {
		int index = indexOfRecord(item);
		if (index == -1) {
			return;
		}
		// The store row is found through item.recordId, while the Vector slot was found through
		// the SN.
		store.deleteRecord(item.recordId);
		records.removeElementAt(index);
	}

	public final synchronized boolean hasRecordSN(long sn) {
		for (int i = 0; i < records.size(); i++) {
			ContactRecord item = (ContactRecord) records.elementAt(i);
			if (sn == item.info.getContactSN()) {
				return true;
			}
		}
		return false;
	}

	private synchronized int indexOfRecord(ContactRecord item) {
		ContactRecord record;
		// A null item counts as absent, so updateRecord and removeRecord do nothing for it.
		if (item == null) {
			return -1;
		}
		for (int i = 0; i < records.size(); i++) {
			record = (ContactRecord) records.elementAt(i);
			if (item.info.getContactSN() == record.info.getContactSN()) {
				return i;
			}
		}
		return -1;
	}

	public final synchronized int getRecordCount() throws IOException, RecordStoreException {
		// Counts rows in the underlying store, not the Vector, so rows that reload skipped as
		// empty are still counted.
		return store.store.getNumRecords();
	}

	private static Hashtable toHashtable(ContactRecord item) {
		if (item == null) {
			return null;
		}
		// Only set fields are written: an SN or HID of 0, null strings and dates, and a false FS
		// are left out, and reload then keeps defaults for them. Example: SN 5, name "A" and FS
		// false give a table holding just LID 5 and NM "A".
		Hashtable recordTable = new Hashtable();
		Object value = null;
		if (item.info.getContactSN() != 0) {
			value = new Long(item.info.getContactSN());
			recordTable.put("LID", value);
		}
		if (item.info.getContactHID() != 0) {
			value = new Long(item.info.getContactHID());
			recordTable.put("HID", value);
		}
		if (item.objectId != null) {
			value = item.objectId;
			recordTable.put("OID", value);
		}
		if (item.info.getPhoneType() != null) {
			value = item.info.getPhoneType();
			recordTable.put("PT", value);
		}
		if (item.info.getMobilePhone() != null) {
			value = item.info.getMobilePhone();
			recordTable.put("PN", value);
		}
		if (item.info.getHomePhone() != null) {
			value = item.info.getHomePhone();
			recordTable.put("HPN", value);
		}
		if (item.info.getWorkPhone() != null) {
			value = item.info.getWorkPhone();
			recordTable.put("WPN", value);
		}
		if (item.info.getName() != null) {
			value = item.info.getName();
			recordTable.put("NM", value);
		}
		if (item.info.getBirthday() != null) {
			// Dates are stored as epoch milliseconds in a Long, which reload turns back into a
			// Date.
			value = new Long(item.info.getBirthday().getTime());
			recordTable.put("BD", value);
		}
		if (item.info.getConstellation() != null) {
			value = item.info.getConstellation();
			recordTable.put("CONSTELLATION", value);
		}
		if (item.info.getEmail() != null) {
			value = item.info.getEmail();
			recordTable.put("EMAIL", value);
		}
		if (item.info.getWebsite() != null) {
			value = item.info.getWebsite();
			recordTable.put("WEB", value);
		}
		if (item.info.getQq() != null) {
			value = item.info.getQq();
			recordTable.put("QQ", value);
		}
		if (item.info.getMsn() != null) {
			value = item.info.getMsn();
			recordTable.put("MSN", value);
		}
		if (item.info.getOrganization() != null) {
			value = item.info.getOrganization();
			recordTable.put("ORG", value);
		}
		if (item.info.getPosition() != null) {
			value = item.info.getPosition();
			recordTable.put("PS", value);
		}
		if (item.info.getLocation() != null) {
			value = item.info.getLocation();
			recordTable.put("LOC", value);
		}
		if (item.info.getFriendShip()) {
			value = new Boolean(true);
			recordTable.put("FS", value);
		}
		if (item.miniblog != null) {
			// When a miniblog is present, all three blog keys are written, so its text and
			// timestamp must be non-null: Hashtable rejects null values, and getTime needs a Date.
			value = new Long((item.miniblog == null ? 0 : item.miniblog.getMiniblogSN()));
			recordTable.put("BlogSN", value);
			value = item.getBlogText();
			recordTable.put("BlogCT", value);
			value = new Long((item.miniblog == null ? null : item.miniblog.getTimestamp()).getTime());
			recordTable.put("BlogTS", value);
		}
		return recordTable;
	}
}
