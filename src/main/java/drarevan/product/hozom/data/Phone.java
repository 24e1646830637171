/*
 * Holds one phone number split into label, type, country code, area code, number and extension,
 * plus a serial number, and converts it to and from key/value pairs. The type is stored in
 * phoneType but travels under the key "type" in both directions. A zero phoneSN and null or empty
 * strings are omitted when writing, so they read back as 0 and null. ownerHID has no field:
 * getOwnerHID always returns 0, and an incoming ownerHID value is read and dropped.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class Phone implements Deserializable, ResultCallback {
	private long phoneSN;
	private String label;
	private String phoneType;
	private String countryCode;
	private String areaCode;
	private String number;
	private String extension;
	public Phone() {
		super();
	}
	public String getAreaCode() {
		return areaCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getExtension() {
		return extension;
	}
	public String getLabel() {
		return label;
	}
	public String getNumber() {
		return number;
	}
	/**
	 * Returns 0 whatever was deserialized, because the value read for ownerHID is not stored.
	 */
	public long getOwnerHID() {
		return 0;
	}
	public long getPhoneSN() {
		return phoneSN;
	}
	
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setPhoneSN(long phoneSN) {
		this.phoneSN = phoneSN;
	}
	public String getPhoneType() {
		return phoneType;
	}
	public void setPhoneType(String type) {
		this.phoneType = type;
	}
	/**
	 * Example: phoneSN 0, phoneType "mobile", number "5550100" and all else null write exactly two
	 * pairs, "type" then "mobile" and "number" then "5550100".
	 */
	public final void onResult(FieldWriter dw) throws IOException {
		if (phoneSN != 0) {
			dw.writeString("phoneSN");
			dw.writeLong(phoneSN);
		}
		if (label != null && !label.equals("")) {
			dw.writeString("label");
			dw.writeString(label);
		}
		if ( phoneType != null && !phoneType.equals("") ) {
			dw.writeString("type");
			dw.writeString(phoneType);
		}
		if (countryCode != null && !countryCode.equals("")) {
			dw.writeString("countryCode");
			dw.writeString(countryCode);
		}
		if (areaCode != null && !areaCode.equals("")) {
			dw.writeString("areaCode");
			dw.writeString(areaCode);
		}
		if (number != null && !number.equals("")) {
			dw.writeString("number");
			dw.writeString(number);
		}
		if (extension != null && !extension.equals("")) {
			dw.writeString("extension");
			dw.writeString(extension);
		}
	}

	/**
	 * Keys may arrive in any order; the ownerHID value must still be read as a long so the next
	 * read starts at a key, and any unlisted key throws.
	 */
	public final Object deserialize(BufferReader br) throws IOException, HessianServiceException {
		while (!br.isAtEnd()) {
			String key = br.readString();
			if (key.equals("phoneSN")) {
				setPhoneSN(br.readLong());
			} else if (key.equals("label")) {
				setLabel(br.readString());
			} else if (key.equals("type")) {
				setPhoneType(br.readString());
			} else if (key.equals("countryCode")) {
				setCountryCode(br.readString());
			} else if (key.equals("areaCode")) {
				setAreaCode(br.readString());
			}  else if (key.equals("number")) {
				setNumber(br.readString());
			}  else if (key.equals("extension")) {
				setExtension(br.readString());
			} else if (key.equals("ownerHID")) {
				br.readLong();
			} else {
				throw new HessianServiceException("invalid phone information");
			}
		}
		return this;
	}

}
