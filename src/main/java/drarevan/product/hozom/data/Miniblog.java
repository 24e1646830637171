/*
 * Holds one miniblog entry, with a contact serial number, its own serial number, message text and
 * a timestamp, and converts it to and from key/value pairs. onResult and deserialize use the same
 * four keys, so a written instance reads back with its values, except that zero serial numbers,
 * null or empty text and a null timestamp are omitted and come back as 0 and null.
 */
package drarevan.product.hozom.data;

import java.io.IOException;
import java.util.Date;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class Miniblog implements Deserializable, ResultCallback {
	private long contactSN;
	private long miniblogSN;
	private Date timestamp;
	private String messageText;
	public Miniblog() {
		super();
	}
	public long getMiniblogSN() {
		return miniblogSN;
	}
	public long getContactSN() {
		return contactSN;
	}
	public void setContactSN(long contactSN) {
		this.contactSN = contactSN;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public String getMessageText() {
		return messageText;
	}
	public void setMiniblogSN(long miniblogSN) {
		this.miniblogSN = miniblogSN;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	public final void onResult(FieldWriter dw) throws IOException {
		if (contactSN != 0) {
			dw.writeString("contactSN");
			dw.writeLong(contactSN);
		}
		if (miniblogSN != 0) {
			dw.writeString("miniblogSN");
			dw.writeLong(miniblogSN);
		}
		if (messageText != null && !messageText.equals("")) {
			// The text travels under the key "miniblogText", not "messageText", and deserialize
			// matches the same key.
			dw.writeString("miniblogText");
			dw.writeString(messageText);
		}
		if (timestamp != null) {
			dw.writeString("timestamp");			
			dw.writeDate(timestamp);
		}
		
	}

	/**
	 * Any other key throws, ownerHID included, unlike the contact and phone classes, which read
	 * and drop an ownerHID value.
	 */
	public final Object deserialize(BufferReader br) throws IOException, HessianServiceException {
		while (!br.isAtEnd()) {
			String key = br.readString();
			if (key.equals("contactSN")) {
				setContactSN(br.readLong());
			} else if (key.equals("miniblogSN")) {
				setMiniblogSN(br.readLong());
			} else if (key.equals("miniblogText")) {
				setMessageText(br.readString());
			} else if (key.equals("timestamp")) {
				setTimestamp(br.readDate());
			} else {
				throw new HessianServiceException("invalid miniblog information");
			}
		}
		return this;
	}
}
