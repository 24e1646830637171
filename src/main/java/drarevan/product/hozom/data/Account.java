/*
 * Holds one user's account details and converts them to and from a flat stream of key/value pairs.
 * onResult writes, for each field that has a value, a string key followed by that value, and
 * deserialize reads keys and values back until the reader is at its end. Null or empty strings and
 * a false activated flag are left out when writing, so a reader sees those fields as absent and
 * keeps its defaults. ownerHID takes part in neither direction: onResult does not write it and an
 * incoming ownerHID value is read and dropped, so it changes only through setOwnerHID.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class Account implements Deserializable, ResultCallback, IAccount {
	private String phoneNumber;
	private String username;
	private String password;
	private String loginOption;
	private String fullName;
	private boolean activated;
	private long ownerHID;
	public Account() {
		super();
	}
	public String getLoginOption() {
		return loginOption;
	}
	public void setLoginOption(String loginOption) {
		this.loginOption = loginOption;
	}
	public long getOwnerHID() {
		return ownerHID;
	}
	public void setOwnerHID(long ownerHID) {
		this.ownerHID = ownerHID;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getFullName() {
		return fullName;
	}
	/**
	 * Each present field is written as its key string immediately followed by its value;
	 * deserialize matches on the key rather than on position, so the order of these blocks can
	 * change without breaking reading.
	 */
	public final void onResult(FieldWriter dw) throws IOException {
		if (phoneNumber != null && !phoneNumber.equals("")) {
			dw.writeString("phoneNumber");
			dw.writeString(phoneNumber);
		}
		
		if (username != null && !username.equals("")) {
			dw.writeString("username");			
			dw.writeString(username);
		}
		
		if (password != null && !password.equals("")) {
			dw.writeString("password");			
			dw.writeString(password);
		}
		
		if (loginOption != null && !loginOption.equals("")) {
			dw.writeString("loginOption");			
			dw.writeString(loginOption);
		}
		
		if (fullName != null && !fullName.equals("")) {
			dw.writeString("fullName");			
			dw.writeString(fullName);
		}
		
		if (activated) {
			dw.writeString("activated");
			// The boolean goes straight to the writer's sink rather than through a FieldWriter
			// method, and only true is ever written, so a deserialized account stays false unless
			// the pair is present.
			dw.sink.writeBoolean(true);
		}
	}
	
	/**
	 * Keys may arrive in any order and a repeated key overwrites the earlier value; an unlisted
	 * key throws, leaving the fields already read applied to this instance.
	 */
	public final Object deserialize(BufferReader br) throws IOException, HessianServiceException {
		while (!br.isAtEnd()) {
			String key = br.readString();
			if (key.equals("phoneNumber")) {
				setPhoneNumber(br.readString());
			} else if (key.equals("username")) {
				setUsername(br.readString());
			} else if (key.equals("password")) {
				setPassword(br.readString());
			} else if (key.equals("loginOption")) {
				setLoginOption(br.readString());
			} else if (key.equals("fullName")) {
				setFullName(br.readString());
			} else if (key.equals("activated")) {
				setActivated(br.readBoolean());
			} else if (key.equals("ownerHID")) {
				br.readLong();
			} else {
				throw new HessianServiceException("invalid account information");
			}
		}
		return this;
	}

	public boolean getActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}
}
