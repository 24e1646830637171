package unnamed;

public final class SyncContext {
	public AbstractContactList worker;
	public RecordStoreHelper store;

	/**
	 * The "syncQueue" store is opened before the adapter is built because the adapter is given
	 * that store.
	 */
	public SyncContext() {
		store = new RecordStoreHelper();
		store.openStore("syncQueue");
		worker = new ProxyAdapter(store);
	}
}
