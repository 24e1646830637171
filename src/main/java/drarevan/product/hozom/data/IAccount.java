/*
 * Declares the account accessors that Account implements, so callers can read and change phone
 * number, username, password, login option, full name, activation flag and ownerHID without the
 * serializing class.
 */
package drarevan.product.hozom.data;

public interface IAccount {
	public long getOwnerHID();

	public void setOwnerHID(long ownerHID);

	public String getLoginOption();

	public void setLoginOption(String loginOption);

	public String getPassword();

	public void setPassword(String password);

	public String getPhoneNumber();

	public void setPhoneNumber(String phoneNumber);

	public String getUsername();

	public void setUsername(String username);

	public void setFullName(String fullName);

	public String getFullName();
	
	public boolean getActivated();
	
	public void setActivated(boolean activated);
}
