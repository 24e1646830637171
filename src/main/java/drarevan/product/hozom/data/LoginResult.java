/*
 * Holds a login result read from key/value pairs: a session identifier, a binding flag, an alert
 * message and an optional nested invitation message. There are no setters, so any field missing
 * from the stream keeps its default, null for the strings and the invitation and false for the
 * flag.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.Deserializable;
import unnamed.HessianServiceException;

public class LoginResult implements Deserializable, ILoginResult {
	private String sessionID;
	private boolean bindingFlag;
	private String alertMessage;
	/**
	 * Declared with the interface type, while deserialize stores an InvitationMessage here.
	 */
	private IInvitationMessage invitationMessage;

	public String getAlertMessage() {
		return alertMessage;
	}

	public boolean getBindingFlag() {
		return bindingFlag;
	}

	public IInvitationMessage getInvitationMessage() {
		return invitationMessage;
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * An unknown key throws, with the key appended to the message. If readObject fails for
	 * invitationMessage, HessianServiceException is thrown. The cast requires the nested object to
	 * be an InvitationMessage.
	 */
	public final Object deserialize(BufferReader br) throws IOException,
			HessianServiceException {
		// Keys may come in any order, and a repeated key replaces the earlier value.
		while (!br.isAtEnd()) {
			String key = br.readString();
			if (key.equals("sessionID")) {
				sessionID = br.readString();
			} else if (key.equals("bindingFlag")) {
				bindingFlag = br.readBoolean();
			} else if (key.equals("alertMessage")) {
				alertMessage = br.readString();
			} else if (key.equals("invitationMessage")) {
				System.out.println("hehe");
				try {
					invitationMessage = (InvitationMessage) br.readObject();
				} catch (InstantiationException e) {
					throw new HessianServiceException(e.toString());
				} catch (IllegalAccessException e) {
					throw new HessianServiceException(e.toString());
				} catch (ClassNotFoundException e) {
					throw new HessianServiceException(e.toString());
				}
			} else {
				throw new HessianServiceException(
						"invalid LoginResult information" + key);
			}
		}
		return this;
	}
}
