/*
 * Pairs a ContactInfo with data the store needs: objectId, recordId and an optional Miniblog live
 * on the record itself. Every setter writes straight through to info, so any other holder of the
 * same ContactInfo sees each change. Subclasses supply the ContactInfo to the constructor.
 */
package unnamed;

import java.util.Date;

import drarevan.product.hozom.data.ContactInfo;
import drarevan.product.hozom.data.Miniblog;

public abstract class ContactRecord {

	/**
	 * Held by reference. Replacing it, as callers do, points later setter calls at the new
	 * ContactInfo and leaves the old one untouched.
	 */
	public ContactInfo info;
	public String objectId;
	public int recordId;
	public Miniblog miniblog;

	protected ContactRecord(ContactInfo info) {
		this.info = info;
	}

	public final void setHid(long hid) {
		info.setContactHID(hid);
	}

	public final String getBlogText() {
		// Without a miniblog there is no text, so null is returned rather than an empty string.
		if(this.miniblog==null){
			return null;
		}
		return this.miniblog.getMessageText();
	}

	public final void setBirthday(Date date) {
		info.setBirthday(date);
	}

	public final void setOrganization(String org) {
		info.setOrganization(org);
	}

	public final void setSN(long sn) {
		info.setContactSN(sn);
	}

	public final void setName(String name) {
		info.setName(name);
	}

	public final void setPosition(String ps) {
		info.setPosition(ps);
	}

	public final void setMobilePhone(String num) {
		info.setMobilePhone(num);
	}

	public final void setPhoneType(String type) {
		info.setPhoneType(type);
	}

	public final void setLocation(String loc) {
		info.setLocation(loc);
	}

	public final void setFriendShip(boolean fs) {
		info.setFriendShip(fs);
	}

	public final void setConstellation(String cst) {
		info.setConstellation(cst);
	}

	public final void setEmail(String mail) {
		info.setEmail(mail);
	}

	public final void setWebsite(String url) {
		info.setWebsite(url);
	}

	public final void setQq(String qq) {
		info.setQq(qq);
	}
	
	public final void setMsn(String msn) {
		info.setMsn(msn);
	}
	public final void setHomePhone(String num) {
		info.setHomePhone(num);
	}

	public final void setWorkPhone(String num) {
		info.setWorkPhone(num);
	}

}
