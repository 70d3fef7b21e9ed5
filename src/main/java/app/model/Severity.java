/*
 * Holds three fixed issue severities with ranks, parsed from their lowercase names.
 */
package app.model;

public class Severity extends OrderedValue {

	public static Severity		NORMAL			= new Severity("normal", 0);
	public static Severity		ENHANCEMENT		= new Severity("enhancement", 1);
	public static Severity		BLOCKER			= new Severity("blocker", 2);

	private Severity(String name, int rank) {
		super();
		this.value = name;
		this.rank = rank;
	}

	/**
	 * Null or an unknown name yields NORMAL, so parsing never returns null.
	 */
	public static final Severity parse(final String value) {
		if (value != null) {
			if (value.equals(Severity.NORMAL.value)) {
				return Severity.NORMAL;
			}
			if (value.equals(Severity.ENHANCEMENT.value)) {
				return Severity.ENHANCEMENT;
			}
			if (value.equals(Severity.BLOCKER.value)) {
				return Severity.BLOCKER;
			}
		}
		return Severity.NORMAL;
	}

	/**
	 * Compares the stored text instead of the shared instance.
	 */
	public final boolean isBlocker() {
		return value.equals("blocker");
	}

	public final boolean isEnhancement() {
		return value.equals("enhancement");
	}
}
