package unnamed;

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
}
