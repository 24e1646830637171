package unnamed;

/**
 * Told by a ProgressView to draw again when its progress moves.
 */
public interface ProgressListener {
	void refresh();
}
