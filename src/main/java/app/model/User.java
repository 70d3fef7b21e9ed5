/*
 * Represents users by a name and a shorter value. intern keeps one shared instance per key through
 * two static maps.
 */
package app.model;

import java.util.HashMap;

public class User extends NamedValue {

	public static final User			EMPTY	= new User("", "");

	public String						name;

	private static HashMap				byValue	= new HashMap();
	private static HashMap				byName	= new HashMap();

	/**
	 * Looks up by value first and then by name, and creates and registers a user only when both
	 * lookups miss and at least one key is given; with both keys null it returns null. A found
	 * user that lacks a name or value gets it filled in from the arguments.
	 */
	public static final User intern(final String name, final String value) {
		User instance = null;
		if (value != null) {
			instance = (User) byValue.get(value);
		}
		if (instance == null && name != null) {
			instance = (User) byName.get(name);
		}
		if (instance == null && (name != null || value != null)) {
			instance = new User(name, value);
			if (instance.getName() != null) {
				byName.put(instance.getName(), instance);
			}
			if (instance.getValue() != null) {
				byValue.put(instance.getValue(), instance);
			}
		}
		if (instance != null && instance.value == null && value != null) {
			instance.value = value;
		}
		if (instance != null && instance.name == null && name != null) {
			instance.name = name;
		}
		return instance;
	}

	/**
	 * With no value given, the value becomes the text before the first '@' in name, so abc@host
	 * gives abc and a name without '@' is used whole.
	 */
	public User(final String name, String value) {
		super();
		if (value == null) {
			final String[] parts = name.split("@");
			if (parts.length > 0) {
				value = parts[0];
			}
		}
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj instanceof User) {
			// A user whose name is not known yet equals only itself.
			if (obj == this || getName() != null && getName().equals(((User) obj).getName())) {
				return true;
			}
		}
		return false;
	}
}
