/*
 * A named value ordered by an integer rank that subclasses set; the rank is -1 until they do.
 */
package app.model;

public class OrderedValue extends NamedValue {
	protected int	rank	= -1;

	@Override
	public final int compareValues(final NamedValue o) {
		if (o == null) {
			return -1;
		}
		// A higher own rank gives -1, so higher ranks order first, and null also gives -1.
		if (((OrderedValue) o).rank < rank) {
			return -1;
		}
		if (((OrderedValue) o).rank > rank) {
			return 1;
		}
		return 0;
	}

}
