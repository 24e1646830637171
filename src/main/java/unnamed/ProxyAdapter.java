package unnamed;

/**
 * AbstractContactList backed by a RecordStoreHelper.
 */
final class ProxyAdapter extends AbstractContactList {

	/**
	 * Creates a queue backed by the given record store helper.
	 *
	 * @param repository the record store helper
	 */
	public ProxyAdapter(RecordStoreHelper repository) {
		// All storage goes through the given helper via the superclass.
		super(repository);
	}

}
