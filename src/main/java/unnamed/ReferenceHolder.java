/*
 * Keeps the RpcCall it was created with in a final field.
 */
package unnamed;

final class ReferenceHolder extends ValueSerializer {
	final RpcCall owner;

	public ReferenceHolder(RpcCall call) {
		owner = call;
	}
}
