package unnamed;

/**
 * A ContactCache over the given record store, with no behaviour of its own.
 */
final class PhonebookRecords extends ContactCache {
				
	public PhonebookRecords(RecordStoreHelper recStore) {
		super(recStore);
	}
}
