/*
 * Holds one mutable Object in a package-visible field, null until set.
 */
package unnamed;

public final class ValueHolder {
	Object value = null;
	public ValueHolder() {
	}
}
