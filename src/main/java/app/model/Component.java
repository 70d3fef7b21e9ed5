/*
 * Wraps a component name as a NamedValue that holds only its text value.
 */
package app.model;

public class Component extends NamedValue {

	public Component(final String value) {
		super();
		this.value = value;
	}
}
