/*
 * Persists one account as a key-to-value Hashtable in the "account" record store through
 * RecordStoreHelper. accountToTable turns an IAccount into short-keyed entries; addAccount writes
 * a new record, and updateAccount overwrites the record whose id is held in recordId. loadAccount
 * reads the first record back into a new Account and, when the table carries a recordID entry,
 * sets that same recordId. So updateAccount must follow addAccount or such a loadAccount,
 * otherwise it writes to id 0.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStoreException;

import drarevan.product.hozom.data.Account;
import drarevan.product.hozom.data.IAccount;

public final class AccountStore {

	private final static String S_HOZOM_ID = "HID";

	private final static String S_FULL_NAME = "FN";

	private final static String S_USERNAME = "UN";

	private final static String S_PASSWORD = "PW";

	private final static String S_PHONE_NUMBER = "PN";

	private final static String S_LOGIN_OPTION = "LOP";

	private final static String S_BINDING = "Bind";

	public RecordStoreHelper store;

	private int recordId;

	public AccountStore() {
		store = new RecordStoreHelper();
		store.openStore("account");
	}

	private static Hashtable accountToTable(IAccount account) {
		if (account == null)
			return null;

		Hashtable accountTable = new Hashtable();

		// An owner id of 0 and any null string get no entry, so loadAccount leaves those fields
		// unset; the binding flag is always stored.
		if (account.getOwnerHID() != 0) {
			accountTable.put(S_HOZOM_ID, new Long(account.getOwnerHID()));
		}
		if (account.getFullName() != null) {
			accountTable.put(S_FULL_NAME, account.getFullName());
		}
		if (account.getUsername() != null) {
			accountTable.put(S_USERNAME, account.getUsername());
		}
		if (account.getPassword() != null) {
			accountTable.put(S_PASSWORD, account.getPassword());
		}
		if (account.getPhoneNumber() != null) {
			accountTable.put(S_PHONE_NUMBER, account.getPhoneNumber());
		}
		if (account.getLoginOption() != null) {
			accountTable.put(S_LOGIN_OPTION, account.getLoginOption());
		}
		accountTable.put(S_BINDING, new Boolean(account.getActivated()));

		return accountTable;
	}

	public final int addAccount(IAccount account) throws IOException, RecordStoreException {
		// Returns the id RecordStoreHelper gives the new record and keeps it in recordId for later
		// updates.
		this.recordId = store.addRecord(accountToTable(account));
		return this.recordId;
	}

	public final void updateAccount(IAccount account) throws IOException, RecordStoreException {
		System.out.println("recordID:" + this.recordId);
		store.updateRecord(recordId, accountToTable(account));
	}

	public final IAccount loadAccount() throws IOException, RecordStoreException {
		Hashtable accountTable = null;

		// This local id only chooses the record to read; the recordId field changes only through a
		// recordID entry below.
		int recordId = store.firstRecordId();

		if (recordId == -1)
			return null;

		accountTable = store.readRecord(recordId);

		if (accountTable == null)
			return null;

		IAccount account = new Account();

		Enumeration elems = null;
		String key = null;
		Object obj = null;
		elems = accountTable.keys();
		while (elems.hasMoreElements()) {
			key = (String) elems.nextElement();
			obj = accountTable.get(key);
			// Keys are matched one by one; unknown keys are ignored, and each value is cast to the
			// type accountToTable stored for it.
			if ("recordID".equals(key)) {
				this.recordId = ((Integer) obj).intValue();
			} else if (S_HOZOM_ID.equals(key)) {
				account.setOwnerHID(((Long) obj).longValue());
			} else if (S_FULL_NAME.equals(key)) {
				account.setFullName(obj.toString());
			} else if (S_USERNAME.equals(key)) {
				account.setUsername(obj.toString());
			} else if (S_PASSWORD.equals(key)) {
				account.setPassword(obj.toString());
			} else if (S_PHONE_NUMBER.equals(key)) {
				account.setPhoneNumber(obj.toString());
			} else if (S_LOGIN_OPTION.equals(key)) {
				account.setLoginOption(obj.toString());
			} else if (S_BINDING.equals(key)) {
				account.setActivated(((Boolean) obj).booleanValue());
			}
		}

		return account;
	}

}
