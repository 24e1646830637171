package unnamed;

/**
 * Static holder for the RPC session ID.
 * Appended to the RPC paths and cleared on session expiry.
 */
public final class SessionHolder {
	/**
	 * Null means no session. ProfileSyncThread sets it to null on expiry or failure.
	 */
	public static String sessionId;
}
