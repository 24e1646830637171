/*
 * Decodes a tagged binary reply one value at a time. Each value starts with a one-character tag
 * read through the Utf8Reader, followed by a payload read from its underlying DataInputStream.
 * readValue dispatches on the tag to the typed readers, and readVector, readHashtable and
 * readObject call back into readValue for nested values. A whole reply tree is therefore read
 * depth-first from one shared stream position.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads tagged values from a data stream.
 */
public class DataReader {

    /**
     * Input buffer.
     */
    public Utf8Reader input;

    /**
     * Constructor.
     */
    public DataReader(DataInputStream input) {
        // All reads go through this wrapper, and fixed-width numbers are read from its raw
        // DataInputStream as input.input.
        this.input = new Utf8Reader(input);
    }

    /**
     * Skip the two bytes after the reply tag 'r': the major and minor version.
     */
    public final void skipVersion() throws IOException, HessianServiceException {
        // Read as raw bytes rather than characters because the version numbers are binary.
        input.readRawByte();
        input.readRawByte();
    }

    /**
     * Read a boolean value.
     */
    public final boolean readBoolean() throws IOException, HessianServiceException {
        
        // Only 'T' and 'F' are valid; the tag itself is the value and no payload follows.
        char symbol = input.readUtf8Char();
        if (symbol == 'T') return true;
        if (symbol == 'F') return false;
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Read an integer value.
     */
    public final int readInt() throws IOException, HessianServiceException {
        
        char symbol = input.readUtf8Char();
        // 'I' is followed by a 4-byte big-endian int read straight from the data stream.
        if (symbol == 'I') return input.input.readInt();
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Read a long value.
     */
    public final long readLong() throws IOException, HessianServiceException {
        
        char symbol = input.readUtf8Char();
        if (symbol == 'L') return input.input.readLong();
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Read a string.
     */
    public final String readString() throws IOException, HessianServiceException {

        // 'N' encodes null. Otherwise the text arrives as zero or more 's' chunks and then one
        // final 'S' chunk, each being a 2-byte length counted in characters followed by that many
        // UTF-8 characters. Example: 's', 2, 'a', 'b', 'S', 1, 'c' yields "abc".
        char symbol = input.readUtf8Char();
        if (symbol == 'N') return null;
        StringBuffer buffer = new StringBuffer();
        while (symbol == 's') {
            int length = input.input.readShort();
            for (int i = 0; i < length; ++i) {
                buffer.append(input.readUtf8Char());
            }
            // After each non-final chunk, the next tag decides whether another chunk follows; any
            // tag other than 's' or 'S' is rejected below.
            symbol = input.readUtf8Char();
        }
        if (symbol == 'S') {
            int length = input.input.readShort();
            for (int i = 0; i < length; ++i) {
                buffer.append(input.readUtf8Char());
            }
            return buffer.toString();
        }
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Read a date object.
     */
    public final Date readDate() throws IOException, HessianServiceException {
        
        char symbol = input.readUtf8Char();
        if (symbol == 'N') return null;
        if (symbol == 'd') {
            // 'd' carries milliseconds since the epoch as an 8-byte long, as Date(long) expects.
            long milliseconds = input.input.readLong();
            return new Date(milliseconds);
        }
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Read class object.
     */
    public final Class readClass() throws IOException, ClassNotFoundException, HessianServiceException {
    	
        // A type is 't', a 2-byte character count and the type name; no null form is accepted
        // here.
        char symbol = input.readUtf8Char();
        StringBuffer buffer = new StringBuffer();
        if (symbol == 't') {
            int length = input.input.readShort();
            for (int i = 0; i < length; ++i) {
                buffer.append(input.readUtf8Char());
            }
            return classForName(buffer.toString());
        }
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Get class reference from class name.
     */
    public Class classForName(String typeName) throws ClassNotFoundException, HessianServiceException {

        // Only the simple name after the last dot is kept and looked up in java.lang, so
        // "java.lang.String" and "String" both resolve to String. A name with no java.lang class
        // yields null instead of an exception.
        typeName = typeName.substring(typeName.lastIndexOf('.') + 1);
        try {
            return Class.forName("java.lang." + typeName);
        } catch (ClassNotFoundException e2) {
        }
        return null;
    }

    /**
     * Read stream as object.
     */
    public Object readObject(Class clasz) throws IOException, IllegalAccessException, InstantiationException, HessianServiceException {
        
        // The class needs an accessible no-argument constructor and must implement Deserializable,
        // or newInstance or the cast throws. The new instance reads its own fields through a
        // BufferReader wrapping this reader.
        return ((Deserializable)clasz.newInstance()).deserialize(new BufferReader(this));
    }

    /**
     * Read vector type.
     */
    public final Vector readVector() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, HessianServiceException {
    	
        // A list is 'V', then an optional type that is read and not kept, then an optional 'l'
        // length whose 4-byte int is read and not kept. Elements follow and are read by readValue
        // until the 'z' end tag; 'N' gives null.
        char symbol = input.readUtf8Char();
        if (symbol == 'N') return null;
        if (symbol == 'V') {
            Vector result = new Vector();
            symbol = input.readChar(false);
            if (symbol == 't') {
                readClass();
                symbol = input.readChar(false);
            }
            if (symbol == 'l') {
                if (input.readUtf8Char() != 'l') throw new HessianServiceException("Data format is invalid.");
                input.input.readInt();
                symbol = input.readChar(false);
            }
            // A list with no elements goes straight from its header to 'z' and returns an empty
            // Vector.
            while (symbol != 'z') {
                result.addElement(readValue());
                symbol = input.readChar(false);
            }
            // Consume the end sign.
            input.readUtf8Char();
            return result;
        }
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Read hashtable type.
     */
    private Hashtable readHashtable() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, HessianServiceException {
    	
        // A map is 'M' followed by alternating key and value items until 'z'. A 't' right after
        // 'M' is rejected here, because readValue routes typed maps to readObject instead.
        char symbol = input.readUtf8Char();
        if (symbol == 'N') return null;
        if (symbol == 'M') {
            symbol = input.readChar(false);
            if (symbol == 't') throw new HessianServiceException("Data format is invalid.");
            Hashtable result = new Hashtable();
            while (symbol != 'z') {
                Object key = readValue();
                Object value = readValue();
                // For a duplicate key, the later value wins because Hashtable.put replaces the
                // earlier one.
                result.put(key, value);
                symbol = input.readChar(false);
            }
            symbol = input.readUtf8Char();
            return result;
        }
        throw new HessianServiceException("Data format is invalid.");
    }

    /**
     * Read a single data object.
     */
    public final Object readValue() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, HessianServiceException {
    	
        // Tags are tested in this order: null, booleans, double, int, long, string, date, type,
        // list, map, and last the binary case for 'b' or 'B'. Any other tag throws.
        char symbol = input.readChar(true);
        if (symbol == 'N') {
            if (input.readUtf8Char() == 'N') return null;
            throw new HessianServiceException("Data format is invalid.");
        }
        if (!(symbol == 'b' || symbol == 'B')) {
            if (symbol == 'T' || symbol == 'F') return new Boolean(readBoolean());
            if (symbol == 'D') {
                // 'D' carries the IEEE 754 bit pattern of the double as an 8-byte long.
                if (input.readUtf8Char() == 'D') return new Double(Double.longBitsToDouble(input.input.readLong()));
                throw new HessianServiceException("Data format is invalid.");
            }
            if (symbol == 'I') return new Integer(readInt());
            if (symbol == 'L') return new Long(readLong());
            if (symbol == 's' || symbol == 'S') return readString();
            if (symbol == 'd') return readDate();
            if (symbol == 't') return readClass();
            if (symbol == 'V') return readVector();
            if (symbol == 'M') {
                // If readChar(true) then reports 't', the map is built as an object of that type
                // by readObject; otherwise it is read as a plain Hashtable.
                if (input.readChar(true) == 't') {
                    input.readUtf8Char();
                    Object object = readObject(readClass());
                    input.readUtf8Char();
                    return object;
                } else return readHashtable();
            }
            throw new HessianServiceException("Data format is invalid.");
        }
        // Binary data mirrors strings. 'N' is null; otherwise 'b' chunks are followed by a final
        // 'B' chunk, each a 2-byte byte count and then raw bytes, all appended in order. Example:
        // 'b', 2, 0x01, 0x02, 'B', 1, 0x03 yields {1, 2, 3}.
        symbol = input.readUtf8Char();
        if (symbol == 'N') return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] bytes = null;
        while (symbol == 'b') {
            int length = input.input.readShort();
            bytes = new byte[length];
            for (int i = 0; i < length; ++i) {
                bytes[i] = input.readRawByte();
            }
            output.write(bytes);
            symbol = input.readUtf8Char();
        }
        if (symbol == 'B') {
            int length = input.input.readShort();
            bytes = new byte[length];
            for (int i = 0; i < length; ++i) {
                bytes[i] = input.readRawByte();
            }
            output.write(bytes);
            return output.toByteArray();
        }
        throw new HessianServiceException("Data format is invalid.");
    }

}
