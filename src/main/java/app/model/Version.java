/*
 * Splits a version string at dots into float parts so versions can be ordered. Integer parts
 * compare by their numeric value, and other parts by a code weighted per character.
 */
package app.model;

public class Version extends NamedValue {

	private float[]				parts;

	public Version(final String value) {
		super();
		this.value = value;

			final String[] splits = value.split("\\.");
			parts = new float[splits.length];
			int index = 0;
			for (final String sv : splits) {
				try {
				parts[index] = Integer.parseInt(sv);
				index++;
				} catch (final Exception e) {
					// A part that is not an integer is weighted by character in powers of 127,
					// counted from the right: "rc" gives 99 + 114 × 127 = 14577.
					float value2 = 0;
					float mult = 1f;
					for (int i = sv.length() - 1; i >= 0; i--) {
						value2 += sv.charAt(i) * mult;
						mult *= 127f;
					}
					parts[index++] = value2;
				}
			}
	}

	@Override
	public final int compareValues(final NamedValue o) {
		if (o == null) {
			return -1;
		}
		final float[] other = ((Version) o).parts;
		// Parts compare from left to right, and the string that runs out first orders lower, so
		// 1.2 comes before 1.2.1 and before 1.10.
		for (int i = 0; i < parts.length || i < other.length; i++) {
			if (i >= parts.length) {
				return -1;
			} else if (i >= other.length) {
				return 1;
			}
			if (parts[i] > other[i]) {
				return 1;
			} else if (parts[i] < other[i]) {
				return -1;
			}
		}
		return 0;
	}

}
