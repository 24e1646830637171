/*
 * Read-only pair of a validation code and a gateway number, set only by deserialize from string
 * key/value pairs read until the reader ends.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.Deserializable;
import unnamed.HessianServiceException;

public class ValidationInfo implements Deserializable {
	private String validationCode;

	private String gatewayNumber;

	public String getValidationCode() {
		return validationCode;
	}

	public String getGatewayNumber() {
		return gatewayNumber;
	}

	/**********************************************************************************************
	 * keys "validationCode" "gatewayNumber"
	 *********************************************************************************************/
	public Object deserialize(BufferReader isr) throws IOException,
			HessianServiceException {
		String key;

		while (!isr.isAtEnd()) {
			key = isr.readString();

			if (key.equals("validationCode")) {
				validationCode = isr.readString();
			} else if (key.equals("gatewayNumber")) {
				gatewayNumber = isr.readString();
			} else {
				// An unrecognized key throws at once. A missing key leaves its getter returning
				// null, and a repeated key overwrites the earlier value.
				throw new HessianServiceException(
						"invalid ValidationInfo information");
			}
		}
		return this;
	}

}
