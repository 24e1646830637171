package unnamed;

/**
 * A RecordCache over the given record store, with no behaviour of its own.
 */
final class PhonebookRecords extends RecordCache {
				
	public PhonebookRecords(RecordStoreHelper recStore) {
		super(recStore);
	}
}
