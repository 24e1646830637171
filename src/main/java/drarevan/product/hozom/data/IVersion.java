/*
 * Read-only view of a four-part version: major, minor, build and reversion numbers.
 */
package drarevan.product.hozom.data;

public interface IVersion {
	public int getMajor();
	public int getMinor();
	public int getBuild();
	public int getReversion();
}
