/*
 * Read-only result built from a key/value stream, holding a boundness flag and a phone number;
 * deserialize fills both from matching keys in any order and throws on any other key, and the
 * class has no setters or writer, so its values come only from the stream.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.Deserializable;
import unnamed.HessianServiceException;

public class BindingInfo implements Deserializable {
	private boolean boundness;
	private String phoneNumber;
	public BindingInfo() {		
	}
	public boolean getBoundness() {
		return boundness;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public final Object deserialize(BufferReader br) throws IOException,
			HessianServiceException {
		while (!br.isAtEnd()) {
			String key = br.readString();
			if ("boundness".equals(key)) {
				this.boundness = br.readBoolean();
			} else if ("phoneNumber".equals(key)) {
				this.phoneNumber = br.readString();
			} else {
				throw new HessianServiceException("invalid BindingInfo information.");
			}
		}
		return this;
	}
}
