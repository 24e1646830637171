// Stand-in for the app's web service, which can't be had: the Hessian 1.0 dialect the client
// speaks (requests as unnamed.ValueSerializer writes them, replies as unnamed.RpcClient reads them).
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Decodes calls and encodes replies/faults. */
public final class Wire {
    private Wire() {
    }

    /** A map on the wire: 'M' ['t' short-class-name] key/value... 'z'. type is null for a plain map. */
    public static final class Obj extends LinkedHashMap<String, Object> {
        public final String type;

        public Obj(String type) {
            this.type = type;
        }

        /** Puts v unless it is null. */
        public Obj with(String key, Object v) {
            if (v != null) {
                put(key, v);
            }
            return this;
        }

        public String str(String key) {
            Object v = get(key);
            return v == null ? null : v.toString();
        }

        public long num(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).longValue() : 0L;
        }

        public String toString() {
            return (type == null ? "" : type) + super.toString();
        }
    }

    /** A decoded request: 'c' 1 0 'm' len name args... 'z'. */
    public static final class Call {
        public String method;
        public final List<Object> args = new ArrayList<Object>();
    }

    public static Call readCall(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        if (in.readUnsignedByte() != 'c') {
            throw new IOException("not a Hessian call");
        }
        in.readUnsignedByte();
        in.readUnsignedByte();
        int tag = in.readUnsignedByte();
        while (tag == 'H') { // header: 'H' len name value
            in.readFully(new byte[in.readUnsignedShort()]);
            readValue(in, in.readUnsignedByte());
            tag = in.readUnsignedByte();
        }
        if (tag != 'm') {
            throw new IOException("no method name");
        }
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        Call call = new Call();
        call.method = new String(name, "UTF-8");
        try {
            while ((tag = in.readUnsignedByte()) != 'z') {
                call.args.add(readValue(in, tag));
            }
        } catch (EOFException missingEnd) {
            // tolerate a call without its closing 'z'
        }
        return call;
    }

    static Object readValue(DataInputStream in, int tag) throws IOException {
        switch (tag) {
        case 'N':
            return null;
        case 'T':
            return Boolean.TRUE;
        case 'F':
            return Boolean.FALSE;
        case 'I':
            return Integer.valueOf(in.readInt());
        case 'L':
            return Long.valueOf(in.readLong());
        case 'D':
            return Double.valueOf(in.readDouble());
        case 'd':
            return new Date(in.readLong());
        case 's':
        case 'S': {
            StringBuilder sb = new StringBuilder();
            for (int t = tag;; t = in.readUnsignedByte()) {
                int n = in.readUnsignedShort(); // a count of chars, each 1-3 UTF-8 bytes
                for (int i = 0; i < n; i++) {
                    sb.append(readChar(in));
                }
                if (t != 's') {
                    return sb.toString();
                }
            }
        }
        case 'b':
        case 'B': {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int t = tag;; t = in.readUnsignedByte()) {
                byte[] chunk = new byte[in.readUnsignedShort()];
                in.readFully(chunk);
                bytes.write(chunk);
                if (t != 'b') {
                    return bytes.toByteArray();
                }
            }
        }
        case 't':
            return readType(in);
        case 'V': {
            List<Object> list = new ArrayList<Object>();
            int t = in.readUnsignedByte();
            if (t == 't') {
                readType(in);
                t = in.readUnsignedByte();
            }
            if (t == 'l') {
                in.readInt();
                t = in.readUnsignedByte();
            }
            for (; t != 'z'; t = in.readUnsignedByte()) {
                list.add(readValue(in, t));
            }
            return list;
        }
        case 'M': {
            int t = in.readUnsignedByte();
            String type = null;
            if (t == 't') {
                type = readType(in);
                t = in.readUnsignedByte();
            }
            Obj obj = new Obj(type == null || type.length() == 0 ? null : type);
            for (; t != 'z'; t = in.readUnsignedByte()) {
                Object key = readValue(in, t);
                obj.put(String.valueOf(key), readValue(in, in.readUnsignedByte()));
            }
            return obj;
        }
        // There is no case for the 'R' reference tag, which Hessian 1.0 uses to point back at an
        // earlier map or list, so a shared or cyclic value sent by the client fails here with this
        // IOException instead of being resolved.
        default:
            throw new IOException("unknown tag 0x" + Integer.toHexString(tag));
        }
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        return new String(name, "UTF-8");
    }

    /** One char as DataWriter.write(char) puts it: 1, 2 or 3 bytes (surrogates 3 bytes each). */
    private static char readChar(DataInputStream in) throws IOException {
        int b = in.readUnsignedByte();
        if (b < 0x80) {
            return (char) b;
        }
        if ((b & 0xE0) == 0xC0) {
            return (char) (((b & 0x1F) << 6) | (in.readUnsignedByte() & 0x3F));
        }
        int b2 = in.readUnsignedByte();
        return (char) (((b & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (in.readUnsignedByte() & 0x3F));
    }

    /** "HOZOM.Response" (writeUTF), 'r' 1 0, value, 'z'. */
    public static byte[] reply(Object value) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = start(buf);
        write(out, value);
        out.write('z');
        out.flush();
        return buf.toByteArray();
    }

    /**
     * A fault exactly as RpcClient parses it: 'f' "code" code "message" msg "detail" 'M' 't'
     * exception-short-name 'z', then the reply's closing 'z'. The client resolves the name into
     * drarevan.product.hozom.exception (or java.lang) and throws a new instance of it.
     */
    public static byte[] fault(String exception, String message) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = start(buf);
        out.write('f');
        writeString(out, "code");
        writeString(out, "ServiceException");
        writeString(out, "message");
        writeString(out, message == null ? exception : message);
        writeString(out, "detail");
        out.write('M');
        writeType(out, exception);
        out.write('z');
        out.write('z');
        out.flush();
        return buf.toByteArray();
    }

    private static DataOutputStream start(ByteArrayOutputStream buf) throws IOException {
        DataOutputStream out = new DataOutputStream(buf);
        out.writeUTF("HOZOM.Response");
        out.write('r');
        out.write(1);
        out.write(0);
        return out;
    }

    public static void write(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.write('N');
        } else if (v instanceof Boolean) {
            out.write(((Boolean) v).booleanValue() ? 'T' : 'F');
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            out.write('I');
            out.writeInt(((Number) v).intValue());
        } else if (v instanceof Long) {
            out.write('L');
            out.writeLong(((Long) v).longValue());
        } else if (v instanceof Number) {
            out.write('D');
            out.writeDouble(((Number) v).doubleValue());
        } else if (v instanceof Date) {
            out.write('d');
            out.writeLong(((Date) v).getTime());
        } else if (v instanceof String) {
            writeString(out, (String) v);
        } else if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            out.write('B');
            out.writeShort(b.length);
            out.write(b);
        } else if (v instanceof Map) {
            out.write('M');
            if (v instanceof Obj && ((Obj) v).type != null) {
                writeType(out, ((Obj) v).type);
            }
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
            out.write('z');
        } else if (v instanceof Collection) {
            out.write('V');
            for (Object o : (Collection<?>) v) {
                write(out, o);
            }
            out.write('z');
        } else {
            throw new IOException("cannot encode " + v.getClass());
        }
    }

    private static void writeType(DataOutputStream out, String name) throws IOException {
        byte[] b = name.getBytes("UTF-8");
        out.write('t');
        out.writeShort(b.length);
        out.write(b);
    }

    /** 's' chunks of 32767 chars, then a final 'S' chunk; length in chars, chars as UTF-8. */
    static void writeString(DataOutputStream out, String s) throws IOException {
        int pos = 0;
        do {
            int n = Math.min(32767, s.length() - pos);
            out.write(pos + n < s.length() ? 's' : 'S');
            out.writeShort(n);
            for (int i = pos; i < pos + n; i++) {
                char c = s.charAt(i);
                if (c < 0x80) {
                    out.write(c);
                } else if (c < 0x800) {
                    out.write(0xC0 | (c >> 6));
                    out.write(0x80 | (c & 0x3F));
                } else {
                    out.write(0xE0 | (c >> 12));
                    out.write(0x80 | ((c >> 6) & 0x3F));
                    out.write(0x80 | (c & 0x3F));
                }
            }
            pos += n;
        } while (pos < s.length());
    }
}
