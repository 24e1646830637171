/*
 * Carries one contact's details and converts them to and from alternating key/value pairs. The
 * three phone setters pass their input through filterPhoneDigits, and deserialize calls those same
 * setters, so phone numbers are filtered whether set by a caller or read from the stream. onResult
 * writes a field only when it has a value, but the test differs by field: identifiers are skipped
 * at zero, most strings at null or empty, and email, website, qq and msn only at null. friendShip,
 * location and constellation are read by deserialize but not written by onResult.
 */
package drarevan.product.hozom.data;

import java.io.IOException;
import java.util.Date;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class ContactInfo implements Deserializable, ResultCallback {
	private long ownerHID;
	private long contactSN;
	private long contactHID;
	private String name;
	private String phoneType;
	private String mobilePhone;
	private String homePhone;
	private String workPhone;
	private String organization;
	private String position;
	/**
	 * Written with writeDate and read with readDate; omitted from the output when null.
	 */
	private Date birthday;
	private String constellation;
	private String location;
	private String email;
	private String website;
	private String qq;
	private String msn;
	private boolean friendShip;
	
	public long getOwnerHID() {
		return ownerHID;
	}
	public void setOwnerHID(long ownerHID) {
		this.ownerHID = ownerHID;
	}
	public long getContactSN() {
		return contactSN;
	}
	public void setContactSN(long contactSN) {
		this.contactSN = contactSN;
	}
	
	public long getContactHID() {
		return contactHID;
	}
	public void setContactHID(long contactHID) {
		this.contactHID = contactHID;
	}
	
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public  String getPhoneType() {
		return phoneType;
	}
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	/**
	 * The mobile number travels under the key "phone", not "mobilePhone", both in onResult and in
	 * deserialize.
	 */
	public void setMobilePhone(String mobile) {
		this.mobilePhone = filterPhoneDigits(mobile);
	}
	public String getWorkPhone() {
		return workPhone;
	}
	public void setWorkPhone(String workPhone) {
		this.workPhone = filterPhoneDigits(workPhone);
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = filterPhoneDigits(homePhone);
	}
	public String getOrganization() {
		return organization;
	}
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getConstellation() {
		return constellation;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	public boolean getFriendShip() {
		return friendShip;
	}
	public void setFriendShip(boolean friendShip) {
		this.friendShip = friendShip;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getMsn() {
		return msn;
	}
	public void setMsn(String msn) {
		this.msn = msn;
	}
	public final void onResult(FieldWriter dw) throws IOException {
		// A zero identifier counts as unset and is omitted, so a reader leaves the field at its
		// default of 0 and zero round-trips as absent.
		if (ownerHID != 0) {
			dw.writeString("ownerHID");
			dw.writeLong(ownerHID);
		}
		if (contactSN != 0) {
			dw.writeString("contactSN");
			dw.writeLong(contactSN);
		}
		if (name != null && !name.equals("")) {
			dw.writeString("name");
			dw.writeString(name);
		}
		if (mobilePhone != null && !mobilePhone.equals("")) {
			dw.writeString("phone");
			dw.writeString(mobilePhone);
		}
		if (phoneType != null && !phoneType.equals("")) {
			dw.writeString("phoneType");
			dw.writeString(phoneType);
		}
		if (homePhone != null && !homePhone.equals("")) {
			dw.writeString("homePhone");
			dw.writeString(homePhone);
		}
		if (workPhone != null && !workPhone.equals("")) {
			dw.writeString("workPhone");
			dw.writeString(workPhone);
		}
		if (organization != null && !organization.equals("")) {
			dw.writeString("organization");
			dw.writeString(organization);
		}
		if (position != null && !position.equals("")) {
			dw.writeString("position");
			dw.writeString(position);
		}
		if (birthday != null) {
			dw.writeString("birthday");
			dw.writeDate(birthday);
		}
		// Unlike the fields above, these four are written even when empty, so an empty email
		// reaches the receiver as an empty string instead of being left out.
		if (email != null) {
			dw.writeString("email");
			dw.writeString(email);
		}
		if (website != null) {
			dw.writeString("website");
			dw.writeString(website);
		}
		if (qq != null) {
			dw.writeString("qq");
			dw.writeString(qq);
		}
		if (msn != null) {
			dw.writeString("msn");
			dw.writeString(msn);
		}
		if (contactHID != 0) {
			dw.writeString("contactHID");
			dw.writeLong(contactHID);
		}
	}
	/**
	 * Keys are matched in any order, and phone values pass through the filtering setters again, so
	 * a received "+86 10-555" is stored as "+8610555". ownerHID, which onResult does write, and
	 * lastNamePy have their values read and discarded so the next readString lands on a key; any
	 * other key throws with the fields read so far already applied.
	 */
	public final Object deserialize(BufferReader br) throws IOException,
			HessianServiceException {
		while (!br.isAtEnd()) {
			String key = br.readString();
			if (key.equals("contactSN")) {
				setContactSN(br.readLong());
			} else if (key.equals("name")) {
				setName(br.readString());
			} else if (key.equals("phone")) {
				setMobilePhone(br.readString());
			} else if (key.equals("phoneType")) {
				setPhoneType(br.readString());
			} else if (key.equals("homePhone")) {
				setHomePhone(br.readString());
			}else if (key.equals("workPhone")) {
				setWorkPhone(br.readString());
			} else if (key.equals("organization")) {
				setOrganization(br.readString());
			} else if (key.equals("position")) {
				setPosition(br.readString());
			} else if (key.equals("contactHID")) {
				setContactHID(br.readLong());
			} else if (key.equals("birthday")) {
				setBirthday(br.readDate());
			} else if (key.equals("email")) {
				setEmail(br.readString());
			} else if (key.equals("website")) {
				setWebsite(br.readString());
			} else if (key.equals("qq")) {
				setQq(br.readString());
			} else if (key.equals("msn")) {
				setMsn(br.readString());
			} else if(key.equals("friendShip")){
				setFriendShip(br.readBoolean());
			} else if(key.equals("location")){
				setLocation(br.readString());
			} else if(key.equals("constellation")) {
				setConstellation(br.readString());
			} else if(key.equals("ownerHID")) {
				br.readLong();
			} else if(key.equals("lastNamePy")) {
				br.readString();
			} else {
				throw new HessianServiceException("invalid contact information");
			}
		}
		return this;
	}
	
	// Keeps only digits and the dial characters '+', '*' and '#'
	private static String filterPhoneDigits(String phone)
	{
		// Null passes through unchanged, while a string with no kept characters becomes empty,
		// which onResult then omits.
		if (phone == null) return phone;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < phone.length(); i++)
		{
			// Example: "(010) 555-12#3" keeps 0, 1, 0, 5, 5, 5, 1, 2, # and 3 and yields
			// "01055512#3"; spaces, dashes and parentheses are dropped.
			if (phone.charAt(i) >= '0' && phone.charAt(i) <= '9' 
					|| phone.charAt(i) == '+' || phone.charAt(i) == '*'
					|| phone.charAt(i) == '#')
				sb.append(phone.charAt(i));
		}
		return sb.toString();
	}
	
}
