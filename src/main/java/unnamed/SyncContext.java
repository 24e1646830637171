package unnamed;

public final class SyncContext {
	public AbstractContactList queue;
	public RecordStoreHelper store;

	/**
	 * The "syncQueue" store is opened before the queue is built because the queue is given
	 * that store.
	 */
	public SyncContext() {
		store = new RecordStoreHelper();
		store.openStore("syncQueue");
		queue = new ProxyAdapter(store);
	}
}
