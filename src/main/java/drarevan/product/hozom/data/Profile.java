package drarevan.product.hozom.data;

import java.io.IOException;
import java.util.Date;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

/**
 * Contact profile exchanged as key and value pairs. The mobile number travels under the key
 * "phone", not "mobilePhone".
 */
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
	 * Only fields that are non-null and non-empty are written, so a blank field is omitted instead
	 * of being sent as "". Birthday is written whenever it is non-null. Reading such a record back
	 * leaves each omitted field at its current value.
	 */
	public void onResult(FieldWriter writer) throws IOException {
		if (name != null && !name.equals("")) {
			writer.writeString("name");
			{
				String val = name;
				writer.writeString(val);
			}
		}

		// The wire key is "phone"; deserialize maps it back to mobilePhone.
		if (mobilePhone != null && !mobilePhone.equals("")) {
			writer.writeString("phone");
			{
				String val = mobilePhone;
				writer.writeString(val);
			}
		}
		if (phoneType != null && !phoneType.equals("")) {
			writer.writeString("phoneType");
			{
				String val = phoneType;
				writer.writeString(val);
			}
		}

		if (homePhone != null && !homePhone.equals("")) {
			writer.writeString("homePhone");
			{
				String val = homePhone;
				writer.writeString(val);
			}
		}

		if (workPhone != null && !workPhone.equals("")) {
			writer.writeString("workPhone");
			{
				String val = workPhone;
				writer.writeString(val);
			}
		}

		if (organization != null && !organization.equals("")) {
			writer.writeString("organization");
			{
				String val = organization;
				writer.writeString(val);
			}
		}
		if (position != null && !position.equals("")) {
			writer.writeString("position");
			{
				String val = position;
				writer.writeString(val);
			}
		}
		if (birthday != null) {
			writer.writeString("birthday");
			{
				Date val = birthday;
				writer.writeDate(val);
			}
		}
		if (email != null && !email.equals("")) {
			writer.writeString("email");
			{
				String val = email;
				writer.writeString(val);
			}
		}
		if (website != null && !website.equals("")) {
			writer.writeString("website");
			{
				String val = website;
				writer.writeString(val);
			}
		}
		if (qq != null && !qq.equals("")) {
			writer.writeString("qq");
			{
				String val = qq;
				writer.writeString(val);
			}
		}
		if (msn != null && !msn.equals("")) {
			writer.writeString("msn");
			{
				String val = msn;
				writer.writeString(val);
			}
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

		// Keys are accepted in any order. A repeated key overwrites the earlier value.
		while (!isr.isAtEnd()) {
			key = isr.readString();
			if (key.equals("name")) {
				String obj = isr.readString();
				setName((String) obj);
			} else if (key.equals("phone")) {
				String obj = isr.readString();
				setMobilePhone((String) obj);
			} else if (key.equals("phoneType")) {
				String obj = isr.readString();
				setPhoneType((String) obj);
			} else if (key.equals("homePhone")) {
				String obj = isr.readString();
				setHomePhone((String) obj);
			} else if (key.equals("workPhone")) {
				String obj = isr.readString();
				setWorkPhone((String) obj);
			} else if (key.equals("organization")) {
				String obj = isr.readString();
				setOrganization((String) obj);
			} else if (key.equals("position")) {
				String obj = isr.readString();
				setPosition((String) obj);
			} else if (key.equals("birthday")) {
				java.util.Date obj = isr.readDate();
				setBirthday((java.util.Date) obj);
			} else if (key.equals("email")) {
				String obj = isr.readString();
				setEmail((String) obj);
			} else if (key.equals("website")) {
				String obj = isr.readString();
				setWebsite((String) obj);
			} else if (key.equals("qq")) {
				String obj = isr.readString();
				setQq((String) obj);
			} else if (key.equals("msn")) {
				String obj = isr.readString();
				setMsn((String) obj);
			} else if (key.equals("ownerHID")) {
				// Skipped keys must still consume their value, a long for ownerHID and a string
				// for lastNamePy, to keep the reader aligned.
				isr.readLong();
			} else if (key.equals("lastNamePy")) {
				isr.readString();
			} else {
				// An unknown key aborts the whole profile, because its value cannot be skipped
				// without knowing its type.
				System.out.println("invalid key:" + key);
				throw new HessianServiceException(
						"invalid profile information");
			}
		}
		return this;
	}
}
