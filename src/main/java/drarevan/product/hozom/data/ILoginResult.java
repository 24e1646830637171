/*
 * Read-only view of a login result, implemented by LoginResult.
 */
package drarevan.product.hozom.data;

public interface ILoginResult {
	public String getSessionID();	
	public boolean getBindingFlag();
	public String getAlertMessage();
	public IInvitationMessage getInvitationMessage();
}
