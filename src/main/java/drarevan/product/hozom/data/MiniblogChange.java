/*
 * Holds a Vector of miniblogs together with a latestTimestamp date, both filled by deserialize
 * from key/value pairs. onResult writes no fields, so values reach this class only by reading or
 * through its setters.
 */
package drarevan.product.hozom.data;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class MiniblogChange implements Deserializable, ResultCallback {
	/**
	 * Holds whatever readVector returns; the element types follow the nested objects in the
	 * stream, not this class.
	 */
	private Vector miniblogs;
	private Date latestTimestamp;
	public MiniblogChange() {
		super();
	}
	public Vector getMiniblogs() {
		return miniblogs;
	}
	public void setMiniblogs(Vector miniblogChanges) {
		this.miniblogs = miniblogChanges;
	}
	public Date getLatestTimestamp() {
		return latestTimestamp;
	}
	public void setLatestTimestamp(Date latestTimestamp) {
		this.latestTimestamp = latestTimestamp;
	}
	public final void onResult(FieldWriter dw) {
	}

	/**
	 * miniblogs is read with readVector. If that fails, HessianServiceException is thrown. ownerHID
	 * is read and dropped.
	 */
	public final Object deserialize(BufferReader br) throws IOException,
			HessianServiceException {
		// Loops until the reader is at its end; the first unknown key throws and stops reading.
		while (!br.isAtEnd()) {
			String key = br.readString();
			if (key.equals("latestTimestamp")) {
				setLatestTimestamp(br.readDate());
			} else if (key.equals("miniblogs")) {
				try {
					setMiniblogs(br.readVector());
				} catch (InstantiationException e) {
					throw new HessianServiceException(e.toString());
				} catch (IllegalAccessException e) {
					throw new HessianServiceException(e.toString());
				} catch (ClassNotFoundException e) {
					throw new HessianServiceException(e.toString());
				}
			} else if (key.equals("ownerHID")) {
				br.readLong();
			} else {
				throw new HessianServiceException("invalid MiniblogChange information");
			}
		}
		return this;
	}

	
}
