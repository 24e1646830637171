package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes raw values and UTF-8 characters into a byte buffer.
 */
public final class DataWriter {

    DataOutputStream out;
    public ByteArrayOutputStream buffer;

    public DataWriter(ByteArrayOutputStream buffer) {
        this.buffer = buffer;
        this.out = new DataOutputStream(buffer);
    }

    /*
     * Write one raw byte.
     */

    public final void write(byte value) throws IOException {
        out.writeByte(value);
    }

    /*
     * Write one UTF-8 character.
     */

    public final void write(char c) throws IOException {

        // Encoding uses 1 byte below 0x80, 2 bytes below 0x800, and 3 bytes otherwise. For
        // example, 0xE9 becomes C3 A9. Surrogate halves are each written as 3 bytes.
        if (c < 0x80) {
            try {
                // Write errors on single-byte characters are swallowed; the longer forms propagate
                // them.
                out.write(c);
            } catch (Exception e) {
            }
        } else if (c < 0x800) {
            out.write(0xc0 + ((c >> 6) & 0x1f));
            out.write(0x80 + (c & 0x3f));
        } else {
            out.write(0xe0 + ((c >> 12) & 0xf));
            out.write(0x80 + ((c >> 6) & 0x3f));
            out.write(0x80 + (c & 0x3f));
        }
    }

    /*
     * Write out composite values into byte stream.
     */

    public final void write(short value) throws IOException {
        out.writeShort(value);
    }

    public final void write(long value) throws IOException {
        out.writeLong(value);
    }

}
