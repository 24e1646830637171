/*
 * Serializes values into a tagged binary stream backed by a byte array. Each value starts with a
 * one-character tag: N for null, T or F for booleans, I, L and D for numbers, S for strings, d for
 * dates, B for bytes, V for vectors and M for maps, and vectors and maps are closed by z.
 * writeObject dispatches on the runtime type and recurses into vector elements and map keys and
 * values, so nested structures are written depth-first. Objects of any other type are written as
 * maps headed by their class name, with their fields supplied through a ResultCallback.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ValueSerializer {
    public DataWriter writer;

    public ValueSerializer() {
        this.writer = new DataWriter(new ByteArrayOutputStream());
    }

    public final void writeBoolean(boolean v) throws IOException {
        if (v) {
            this.writer.write('T');
        } else {
            this.writer.write('F');
        }
    }

    public final void writeInt(int v) throws IOException {
        this.writer.write('I');
        this.writer.out.writeInt(v);
    }

    public final void writeLong(long v) throws IOException {
        this.writer.write('L');
        this.writer.write(v);
    }

    // Values longer than 32767 are written as 's' chunks, followed by a final 'S' chunk
    public final void writeString(String v) throws IOException {
        int len = v == null ? 0 : v.length();
        while (len > 32767) {
            this.writer.write('s');
            this.writer.write((short) 32767);
            // start marks where the unwritten rest begins. For example, a 40000-character string
            // writes characters 0 to 32766 in one s chunk, then an S chunk of 7233 characters
            // starting at index 32767.
            int start = v.length() - len;
            // The short counter is safe because it stops before 32767, the largest short value.
            for (short i = 0; i < 32767; i = (short) (i + 1)) {
                this.writer.write(v.charAt(start + i));
            }
            len -= 32767;
        }
        // This is always true after the loop, so every string, even an empty or null one, ends
        // with an S chunk; null is written as length 0.
        if (len <= 32767) {
            this.writer.write('S');
            this.writer.write((short) len);
            int start = v == null ? 0 : v.length() - len;
            for (short i = 0; i < len; i = (short) (i + 1)) {
                this.writer.write(v.charAt(start + i));
            }
        }
    }

    public final void writeDate(Date date) throws IOException {
        // A null date is written as 0, which a reader cannot tell apart from the epoch.
        long v = date == null ? 0 : date.getTime();
        this.writer.write('d');
        this.writer.write(v);
    }

    private void writeClassName(Class v) throws IOException {
        String fullName = v.getName();
        // Only the simple name goes out, e.g. a.b.Foo is written as Foo, preceded by its length in
        // bytes in the platform default encoding.
        String className = fullName.substring(fullName.lastIndexOf('.') + 1);
        this.writer.write('t');
        byte[] bytes = className.getBytes();
        this.writer.write((short) bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            this.writer.write(bytes[i]);
        }
    }

    public final void writeVector(Vector vector) throws IOException {
        this.writer.write('V');
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                writeObject(vector.elementAt(i));
            }
        }
        this.writer.write('z');
    }

    public final void writeObject(Object obj) throws IOException {
        if (obj == null) {
            this.writer.write('N');
        } else if (obj instanceof byte[]) {
            // Byte arrays use the same chunking as strings, with b for each full chunk and B for
            // the last one.
            byte[] v = (byte[]) obj;
            int len = v == null ? 0 : v.length;
            while (len > 32767) {
                this.writer.write('b');
                this.writer.write((short) 32767);
                int start = v.length - len;
                for (short i = 0; i < 32767; i = (short) (i + 1)) {
                    this.writer.write(v[start + i]);
                }
                len -= 32767;
            }
            if (len <= 32767) {
                this.writer.write('B');
                this.writer.write((short) len);
                int start = v == null ? 0 : v.length - len;
                for (short i = 0; i < len; i = (short) (i + 1)) {
                    this.writer.write(v[start + i]);
                }
            }
        } else if (obj instanceof Boolean) {
            writeBoolean(((Boolean) obj).booleanValue());
        } else if (obj instanceof Double) {
            double d = ((Double) obj).doubleValue();
            this.writer.write('D');
            this.writer.out.writeDouble(d);
        } else if (obj instanceof Short) {
            // Shorts are widened and tagged I, so a reader gets them back as ints.
            writeInt(((Short) obj).shortValue());
        } else if (obj instanceof Integer) {
            writeInt(((Integer) obj).intValue());
        } else if (obj instanceof Long) {
            writeLong(((Long) obj).longValue());
        } else if (obj instanceof String) {
            writeString((String) obj);
        } else if (obj instanceof Date) {
            writeDate((Date) obj);
        } else if (obj instanceof Class) {
            writeClassName((Class) obj);
        } else if (obj instanceof Vector) {
            writeVector((Vector) obj);
        } else if (obj instanceof Hashtable) {
            Hashtable table = (Hashtable) obj;
            this.writer.write('M');
            if (table != null) {
                // Hashtable enumeration order is unspecified, so two equal tables may be written
                // with their pairs in different orders.
                Enumeration keyEnum = table.keys();
                while (keyEnum.hasMoreElements()) {
                    Object key = keyEnum.nextElement();
                    Object value = table.get(key);
                    writeObject(key);
                    writeObject(value);
                }
            }
            this.writer.write('z');
        } else {
            // Any other object is written as a map tagged with its simple class name
            this.writer.write('M');
            writeClassName(obj.getClass());
            ((ResultCallback) obj).onResult(new FieldWriter(this));
            this.writer.write('z');
        }
    }
}
