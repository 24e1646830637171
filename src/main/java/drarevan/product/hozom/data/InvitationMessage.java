/*
 * Holds an invitation's menu, prompt and message strings, filled either by the constructor or by
 * deserialize from key/value pairs; there are no setters and no writer.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.Deserializable;
import unnamed.HessianServiceException;

public class InvitationMessage implements Deserializable, IInvitationMessage {
	private String menu;
	private String prompt;
	private String message;
	
	public InvitationMessage() {
		super();
	}
	
	public InvitationMessage(String menu, String prompt, String message) {
		super();
		this.menu = menu;
		this.prompt = prompt;
		this.message = message;
	}

	public String getMenu() {
		return menu;
	}

	public String getMessage() {
		return message;
	}

	public String getPrompt() {
		return prompt;
	}

	/**
	 * Accepts the three keys in any order and throws on any other; absent keys leave their fields
	 * as they were, which is null for a default-constructed instance.
	 */
	public final Object deserialize(BufferReader br) throws IOException,
			HessianServiceException {
		while (!br.isAtEnd()) {

			String key = br.readString();
			if ("menu".equals(key)) {
				this.menu = br.readString();			
			} else if ("message".equals(key)) {
				this.message = br.readString();			
			} else if ("prompt".equals(key)) {
				this.prompt = br.readString();			
			} else {
				throw new HessianServiceException("invalid InvitationMessage information");
			}
		}
		return this;
	}	
}
