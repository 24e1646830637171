/*
 * Forwards each typed write unchanged to the ValueSerializer in sink and keeps no state of its
 * own, so encoding and any buffering belong to sink. sink is public and can be swapped between
 * writes.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

public final class FieldWriter {
	public ValueSerializer sink;

	public FieldWriter(ValueSerializer sink) {
		this.sink = sink;
	}

	public final void writeInt(int i) throws IOException {
		sink.writeInt(i);
	}

	public final void writeLong(long l) throws IOException {
		sink.writeLong(l);
	}

	public final void writeObject(Object obj) throws IOException {
		sink.writeObject(obj);
	}

	public final void writeString(String s) throws IOException {
		sink.writeString(s);
	}

	public final void writeDate(Date date) throws IOException {
		sink.writeDate(date);
	}

}
