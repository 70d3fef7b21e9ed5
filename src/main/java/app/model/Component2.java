package app.model;

/**
 * Adds nothing beyond setting its value string.
 */
public class Component2 extends NamedValue {

	public Component2(final String value) {
		super();
		this.value = value;
	}
}
