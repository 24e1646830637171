/*
 * Abstract base for report objects that must both write themselves as fields and rebuild
 * themselves from a reader.
 */
package drarevan.product.hozom.data;

import java.io.IOException;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.ResultCallback;

public abstract class Report implements Deserializable, ResultCallback {

	public abstract void onResult(FieldWriter writer) throws IOException;

	public abstract Object deserialize(BufferReader buffer);
}
