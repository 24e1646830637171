/*
 * Plain holder of the client's network type code and version string, with no serialization of its
 * own.
 */
package drarevan.product.hozom.data;

public class State {

	// 网络类型
	private int netType;

	// 当前客户端版本
	private String version;

	public void setNetType(int netType) {
		this.netType = netType;
	}

	public int getNetType() {
		return netType;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
