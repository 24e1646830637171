/*
 * Read-only view of an invitation's menu, prompt and message, implemented by InvitationMessage.
 */
package drarevan.product.hozom.data;

public interface IInvitationMessage {
	public String getMenu();
	public String getPrompt();
	public String getMessage();
}
