/*
 * Saves one Profile as a short-keyed Hashtable in the "profile" record store. The constructor
 * takes the id of the first record. saveProfile adds a new record when that id is -1 and otherwise
 * overwrites the record with that id.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.data.Profile;

public final class ProfileStore {

	private static final String S_NAME = "NM";

	private static final String S_PHONE_MBL = "MPN";

	private static final String S_PHONE_HOME = "HPN";

	private static final String S_PHONE_WORK = "WPN";

	private static final String S_BIRTHDAY = "BD";

	private static final String S_ORGANIZATION = "ORG";

	private static final String S_POSITION = "PS";

	private static final String S_EMAIL = "EMAIL";

	private static final String S_WEBSITE = "WEB";

	private static final String S_QQ = "QQ";

	private static final String S_MSN = "MSN";

	public RecordStoreHelper store;

	/**
	 * -1 means no record yet; saveProfile replaces it with the new record's id.
	 */
	public int recordId;

	public ProfileStore() {
		store = new RecordStoreHelper();
		store.openStore("profile");
		try {
			// If either exception is thrown, recordId stays 0, and saveProfile will then update id
			// 0 rather than add a record.
			recordId = store.firstRecordId();
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		}
	}

	private static Hashtable profileToTable(Profile profile) {
		if (profile == null) {
			return null;
		}
		Hashtable profileTable = new Hashtable();

		// Null fields get no entry. The birthday is stored as its millisecond value in a Long, so
		// a Date at the epoch gives 0.
		if (profile.getName() != null) {
			profileTable.put(S_NAME, profile.getName());
		}
		if (profile.getMobilePhone() != null) {
			profileTable.put(S_PHONE_MBL, profile.getMobilePhone());
		}
		if (profile.getHomePhone() != null) {
			profileTable.put(S_PHONE_HOME, profile.getHomePhone());
		}
		if (profile.getWorkPhone() != null) {
			profileTable.put(S_PHONE_WORK, profile.getWorkPhone());
		}
		if (profile.getBirthday() != null) {
			profileTable.put(S_BIRTHDAY, new Long(profile.getBirthday()
					.getTime()));
		}
		if (profile.getOrganization() != null) {
			profileTable.put(S_ORGANIZATION, profile.getOrganization());
		}
		if (profile.getPosition() != null) {
			profileTable.put(S_POSITION, profile.getPosition());
		}
		if (profile.getEmail() != null) {
			profileTable.put(S_EMAIL, profile.getEmail());
		}
		if (profile.getWebsite() != null) {
			profileTable.put(S_WEBSITE, profile.getWebsite());
		}
		if (profile.getQq() != null) {
			profileTable.put(S_QQ, profile.getQq());
		}
		if (profile.getMsn() != null) {
			profileTable.put(S_MSN, profile.getMsn());
		}

		return profileTable;
	}

	public final void saveProfile(Profile profile) throws IOException, RecordStoreException {
		// The record is added only once; after that recordId holds its id, and each later save
		// overwrites that record.
		if (recordId == -1) {
			recordId = store.addRecord(profileToTable(profile));
		} else {
			store.updateRecord(recordId, profileToTable(profile));
		}
	}

}
