package unnamed;

import java.io.IOException;

/**
 * Holder for a Hessian RPC request: method name and parameter array.
 */
public final class RpcCall {
	String method;
	Object[] params;

	/**
	 * Creates an RPC call descriptor.
	 *
	 * @param method method name to invoke on the server
	 * @param params method arguments (null treated as empty array)
	 */
	public RpcCall(String method, Object[] params) {
		this.method = method;
		// Null and empty arguments both become a new empty array, so params is never null.
		if (params == null || params.length == 0) {
			params = new Object[0];
		}
		this.params = params;
	}

	/**
	 * The request bytes: 'c' 1 0, 'm' with the method name, each parameter, then 'z'.
	 */
	final byte[] toBytes() throws IOException {
		ValueSerializer serializer = new ReferenceHolder(this);
		DataWriter writer = serializer.writer;
		writer.write('c');
		writer.write((byte) 1);
		writer.write((byte) 0);
		writer.write('m');
		writer.write((short) method.length());
		for (int i = 0; i < method.length(); i++) {
			writer.write(method.charAt(i));
		}
		for (int i = 0; i < params.length; i++) {
			serializer.writeObject(params[i]);
		}
		writer.write('z');
		return writer.buffer.toByteArray();
	}
}
