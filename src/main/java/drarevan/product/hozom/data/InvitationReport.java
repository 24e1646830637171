/*
 * Extends Report with an invitee's name, phone number and a timestamp, and onResult writes these
 * as key/value pairs.
 */
package drarevan.product.hozom.data;

import java.io.IOException;
import java.util.Date;

import unnamed.BufferReader;
import unnamed.FieldWriter;

public class InvitationReport extends Report{
    private String inviteeName;
    private String inviteePhone;
    private Date timestamp;
	public InvitationReport() {
		super();
	}
	/**
	 * Sets all three fields at once; passing null for any of them leaves that key out of onResult.
	 */
	public InvitationReport(String inviteeName, String inviteePhone, Date timestamp) {
		super();
		this.inviteeName = inviteeName;
		this.inviteePhone = inviteePhone;
		this.timestamp = timestamp;
	}
	public String getInviteeName() {
		return inviteeName;
	}
	public void setInviteeName(String inviteeName) {
		this.inviteeName = inviteeName;
	}
	public String getInviteePhone() {
		return inviteePhone;
	}
	public void setInviteePhone(String inviteePhone) {
		this.inviteePhone = inviteePhone;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Each field is written whenever it is non-null, so empty strings go out as empty values
	 * rather than being omitted, unlike most data classes here; the timestamp is written with
	 * writeDate.
	 */
	public final void onResult(FieldWriter dw) throws IOException {
		if (inviteeName != null) {
			dw.writeString("inviteeName");
			dw.writeString(inviteeName);	
		}
		if (inviteePhone != null) {
			dw.writeString("inviteePhone");
			dw.writeString(inviteePhone);	
		}
		if (timestamp != null) {
			dw.writeString("timestamp");
			dw.writeDate(timestamp);	
		}
	}
	public final Object deserialize(BufferReader br) {
		return null;
	}  
}
