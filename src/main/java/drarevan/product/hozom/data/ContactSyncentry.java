/*
 * Pairs an action string with an old and a new ContactInfo and converts them to and from key/value
 * pairs. Both contacts are nested objects written with writeObject and read back with readObject,
 * so their own onResult and deserialize handle the inner fields. Any of the three parts may be
 * absent: null contacts and a null or empty action are skipped when writing, and missing keys
 * leave the fields null on reading.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class ContactSyncentry implements Deserializable, ResultCallback  {
	private String action;
	private ContactInfo oldContact;
	private ContactInfo newContact;
	public ContactSyncentry() {
		super();
	}
	/**
	 * The new contact is the second argument and the old contact the third, the reverse of the
	 * order in which onResult writes them.
	 */
	public ContactSyncentry(String action, ContactInfo newContact, ContactInfo oldContact) {
		this.action = action;
		this.newContact = newContact;
		this.oldContact = oldContact;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public ContactInfo getNewContact() {
		return newContact;
	}
	public void setNewContact(ContactInfo newContact) {
		this.newContact = newContact;
	}
	public ContactInfo getOldContact() {
		return oldContact;
	}
	public void setOldContact(ContactInfo oldContact) {
		this.oldContact = oldContact;
	}
	public final void onResult(FieldWriter dw) throws IOException {
		if (action != null && !action.equals("")) {
			dw.writeString("action");
			dw.writeString(action);
		}
		if (oldContact != null) {
			dw.writeString("oldContact");
			dw.writeObject(oldContact);
		}
		if (newContact != null) {
			dw.writeString("newContact");
			dw.writeObject(newContact);
		}
	}
	/**
	 * Unknown keys throw HessianServiceException, and so does a nested contact that readObject
	 * cannot build. The cast requires the nested object to be a ContactInfo.
	 */
	public final Object deserialize(BufferReader br) throws IOException,
			HessianServiceException {
		while (!br.isAtEnd()) {
			String key = br.readString();
			if ("action".equals(key)) {
				// A repeated key overwrites the earlier value, and no check limits which action
				// strings are accepted.
				this.action = br.readString();
			} else if ("newContact".equals(key)) {
				try {
					this.newContact = (ContactInfo) br.readObject();
				} catch (InstantiationException e) {
					throw new HessianServiceException(e.toString());
				} catch (IllegalAccessException e) {
					throw new HessianServiceException(e.toString());
				} catch (ClassNotFoundException e) {
					throw new HessianServiceException(e.toString());
				}
			} else if ("oldContact".equals(key)) {
				try {
					this.oldContact = (ContactInfo) br.readObject();
				} catch (InstantiationException e) {
					throw new HessianServiceException(e.toString());
				} catch (IllegalAccessException e) {
					throw new HessianServiceException(e.toString());
				} catch (ClassNotFoundException e) {
					throw new HessianServiceException(e.toString());
				}
			} else if (key.equals("ownerHID")) {
				// ownerHID is read and discarded
				br.readLong();
			} else {
				throw new HessianServiceException("invalid contactSyncentry information");
			}
		}
		return this;
	}

}
