/*
 * Holds a contact profile (name, phone numbers, organization, birthday and online contact details)
 * and maps it to and from a keyed field stream. onResult emits a key/value pair for each field
 * that holds a value. deserialize reads pairs in any order until the reader reports its end, fills
 * the fields through the setters and returns this object. A key the code does not recognize aborts
 * the whole decode.
 */
package drarevan.product.hozom.data;

import java.io.IOException;
import java.util.Date;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class Profile implements Deserializable, ResultCallback {

	private String name;

	private String mobilePhone;

	private String phoneType;

	private String homePhone;

	private String workPhone;

	private String organization;

	private String position;

	private Date birthday;

	private String email;

	private String website;

	private String qq;

	private String msn;

	public java.util.Date getBirthday() {
		return birthday;
	}

	public void setBirthday(java.util.Date birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	/**
	 * Each string is written only when it is non-null and non-empty, so a profile with just a name
	 * and an email produces exactly two pairs and no empty values are sent. The birthday only
	 * needs to be non-null.
	 */
	public void onResult(FieldWriter writer) throws IOException {
		if (name != null && !name.equals("")) {
			writer.writeString("name");
			writer.writeString(name);
		}

		if (mobilePhone != null && !mobilePhone.equals("")) {
			// The mobile number travels under the key "phone", which matches the branch in
			// deserialize that feeds setMobilePhone.
			writer.writeString("phone");
			writer.writeString(mobilePhone);
		}
		if (phoneType != null && !phoneType.equals("")) {
			writer.writeString("phoneType");
			writer.writeString(phoneType);
		}

		if (homePhone != null && !homePhone.equals("")) {
			writer.writeString("homePhone");
			writer.writeString(homePhone);
		}

		if (workPhone != null && !workPhone.equals("")) {
			writer.writeString("workPhone");
			writer.writeString(workPhone);
		}

		if (organization != null && !organization.equals("")) {
			writer.writeString("organization");
			writer.writeString(organization);
		}
		if (position != null && !position.equals("")) {
			writer.writeString("position");
			writer.writeString(position);
		}
		if (birthday != null) {
			writer.writeString("birthday");
			writer.writeDate(birthday);
		}
		if (email != null && !email.equals("")) {
			writer.writeString("email");
			writer.writeString(email);
		}
		if (website != null && !website.equals("")) {
			writer.writeString("website");
			writer.writeString(website);
		}
		if (qq != null && !qq.equals("")) {
			writer.writeString("qq");
			writer.writeString(qq);
		}
		if (msn != null && !msn.equals("")) {
			writer.writeString("msn");
			writer.writeString(msn);
		}
	}

	// keys
	// name
	// phone
	// phoneType
	// homePhone
	// workPhone
	// organization
	// position
	// birthday
	// email
	// website
	// qq
	// msn
	// ownerHID, lastNamePy (skipped)
	public Object deserialize(BufferReader isr) throws IOException,
			HessianServiceException {
		String key;

		// Fields whose keys are absent keep whatever value they held before, so reusing an
		// instance can mix old and new data.
		while (!isr.isAtEnd()) {
			// Each iteration reads one key and then exactly one value of the type that key
			// implies. If the value type does not match, the stream falls out of step.
			key = isr.readString();
			if (key.equals("name")) {
				setName(isr.readString());
			} else if (key.equals("phone")) {
				setMobilePhone(isr.readString());
			} else if (key.equals("phoneType")) {
				setPhoneType(isr.readString());
			} else if (key.equals("homePhone")) {
				setHomePhone(isr.readString());
			} else if (key.equals("workPhone")) {
				setWorkPhone(isr.readString());
			} else if (key.equals("organization")) {
				setOrganization(isr.readString());
			} else if (key.equals("position")) {
				setPosition(isr.readString());
			} else if (key.equals("birthday")) {
				setBirthday(isr.readDate());
			} else if (key.equals("email")) {
				setEmail(isr.readString());
			} else if (key.equals("website")) {
				setWebsite(isr.readString());
			} else if (key.equals("qq")) {
				setQq(isr.readString());
			} else if (key.equals("msn")) {
				setMsn(isr.readString());
			} else if (key.equals("ownerHID")) {
				// ownerHID and lastNamePy are consumed with the matching read call and discarded,
				// which keeps the reader aligned on the next key.
				isr.readLong();
			} else if (key.equals("lastNamePy")) {
				isr.readString();
			} else {
				// The bad key is printed before the throw, and fields decoded earlier in the loop
				// remain set.
				System.out.println("invalid key:" + key);
				throw new HessianServiceException(
						"invalid profile information");
			}
		}
		return this;
	}
}
