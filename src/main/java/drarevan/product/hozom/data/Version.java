/*
 * Reports a fixed client version of 1.7.4 with reversion 0, since the fields have no setters.
 * onResult writes them as four name/int pairs in the order major, minor, build, reversion.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.FieldWriter;
import unnamed.ResultCallback;

public class Version implements ResultCallback, IVersion {

	private int major = 1;
	private int minor = 7;
	private int build = 4;
	private int reversion = 0;

	public int getBuild() {
		return build;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getReversion() {
		return 0;
	}

	public void onResult(FieldWriter writer) throws IOException {
		writer.writeString("major");
		writer.writeInt(major);
		writer.writeString("minor");
		writer.writeInt(minor);
		writer.writeString("build");
		writer.writeInt(build);
		writer.writeString("reversion");
		writer.writeInt(reversion);
	}
}
