/*
 * Read-only record of an upgrade mode and URL. It is filled only by deserialize, which reads
 * key/value string pairs until the reader ends.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.Deserializable;
import unnamed.HessianServiceException;

public class UpgradeInformation implements Deserializable {
	private String upgradingMode;

	private String upgradingUrl;

	public String getUpgradingMode() {
		return upgradingMode;
	}

	public String getUpgradingURL() {
		return upgradingUrl;
	}

	/***********************************************************************************************
	 * keys "upgradingMode", "upgradingUrl"
	 **********************************************************************************************/
	public Object deserialize(BufferReader isr) throws IOException,
			HessianServiceException {
		String key;

		while (!isr.isAtEnd()) {
			key = isr.readString();

			if (key.equals("upgradingMode")) {
				upgradingMode = isr.readString();
			} else if (key.equals("upgradingUrl")) {
				upgradingUrl = isr.readString();
			} else {
				// Any other key aborts decoding with an exception. A key that never arrives leaves
				// its getter returning null, and a repeated key overwrites the earlier value.
				throw new HessianServiceException(
						"invalid upgradeInformation information");
			}
		}
		return this;
	}
}
