/*
 * Pairs a platform name with a version, both set only by the constructor, and onResult writes them
 * as key/value pairs: the platform is skipped when null or empty, and a non-null version is
 * written as a nested object through writeObject.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.FieldWriter;
import unnamed.ResultCallback;

public class ClientInformation implements ResultCallback, IClientInformation {
	private String platform;
	private IVersion version;
	public ClientInformation(String platform, IVersion version) {
		super();
		this.platform = platform;
		this.version = version;
	}
	public String getPlatform() {
		return platform;
	}
	public IVersion getVersion() { 
		return version;	
	}
	public final void onResult(FieldWriter dw) throws IOException {
		if (platform != null && !platform.equals("")) {
			dw.writeString("platform");
			dw.writeString(platform);
		}
		if (version != null) {
			dw.writeString("version");
			dw.writeObject(version);
		}
	}

}
