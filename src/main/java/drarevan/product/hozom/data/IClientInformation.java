/*
 * Read-only view of a client's platform name and version, implemented by ClientInformation.
 */
package drarevan.product.hozom.data;

public interface IClientInformation {
	public String getPlatform();
	public IVersion getVersion();
}
