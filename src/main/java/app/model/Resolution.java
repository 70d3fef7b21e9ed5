/*
 * Holds a fixed set of issue resolutions, each one shared instance with a name and a rank. The
 * private constructor limits the set to these six. The class also parses names and groups
 * resolutions into rejected, successful and open outcomes.
 */
package app.model;

public class Resolution extends OrderedValue {

	public static Resolution	NONE		= new Resolution("", 0);
	public static Resolution	FIXED		= new Resolution("FIXED", 1);
	public static Resolution	INVALID		= new Resolution("INVALID", 2);
	public static Resolution	WONTFIX		= new Resolution("WONTFIX", 3);
	public static Resolution	DUPLICATE	= new Resolution("DUPLICATE", 4);
	public static Resolution	WORKSFORME	= new Resolution("WORKSFORME", 5);

	private Resolution(String name, int rank) {
		super();
		this.value = name;
		this.rank = rank;
	}

	/**
	 * Matches exact names only: the empty string maps to NONE, while null or an unknown name falls
	 * back to INVALID.
	 */
	public static final Resolution parse(final String value) {
		if (value != null) {
			if (value.equals(Resolution.FIXED.value)) {
				return Resolution.FIXED;
			}
			if (value.equals(Resolution.INVALID.value)) {
				return Resolution.INVALID;
			}
			if (value.equals(Resolution.NONE.value)) {
				return Resolution.NONE;
			}
			if (value.equals(Resolution.DUPLICATE.value)) {
				return Resolution.DUPLICATE;
			}
			if (value.equals(Resolution.WONTFIX.value)) {
				return Resolution.WONTFIX;
			}
			if (value.equals(Resolution.WORKSFORME.value)) {
				return Resolution.WORKSFORME;
			}
		}
		return Resolution.INVALID;
	}

	/**
	 * These are the outcomes that closeIfDone closes without verification.
	 */
	public final boolean isRejected() {
		return equals(Resolution.DUPLICATE) || equals(Resolution.INVALID) || equals(Resolution.WONTFIX);
	}

	public final boolean isSuccessful() {
		return equals(Resolution.FIXED) || equals(Resolution.WORKSFORME);
	}

	/**
	 * An open bug has no resolution yet.
	 */
	public final boolean isOpen() {
		return equals(Resolution.NONE);
	}
}
