package app.julian;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Class JulianDate is a data holder for julian days and allows conversion
 * <p>
 */
@SuppressWarnings("deprecation")
public class JulianDate
{
	/** The julian day. */
	double julianDay;

	/**
	 * Instantiates a new julian date with now date/time
	 */
	@SuppressWarnings("boxing")
	public JulianDate()
	{
		// The current time is read in UTC.
		this.setJulianDay(JulianDate.nowJulianDay());
	}

	/**
	 * Instantiates a new julian date with the specified julian day
	 */
	@SuppressWarnings("boxing")
	public JulianDate(final double jd)
	{
		this.setJulianDay(jd);
	}

	/**
	 * Instantiates a new julian date with the specified timestamp
	 */
	@SuppressWarnings("boxing")
	public JulianDate(final Timestamp ts)
	{
		// The timestamp is split into fields in the JVM's default time zone.
		final Calendar cal = Calendar.getInstance();
		cal.setTime(ts);

		// Calendar.MONTH is zero-based, while toJulianDay expects months 1 to 12.
		this.setJulianDay(JulianDate.toJulianDay(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND)));
	}

	/**
	 * Gets the julian day.
	 */
	public final double getJulianDay()
	{
		return this.julianDay;
	}

	/**
	 * Gets the date/time fields as Gregorian yyyy-MM-dd HH:mm:ss
	 * 
	 * @return the fields
	 */
	public final int[] getFields(final int[] fields)
	{
		return JulianDate.toFields(this.julianDay, fields);
	}

	/**
	 * Sets the julian day.
	 */
	public final void setJulianDay(final double julianDay)
	{
		this.julianDay = julianDay;
	}

	/**
	 * Formats the date/time as a Gregorian yyyy-MM-dd HH:mm:ss string
	 */
	public final String format()
	{
		// Example: 2451545.0 formats as " 2000-01-01 12:00:00".
		final int[] fields = this.getFields(null);
		final StringBuffer sb = new StringBuffer(20);

		// The sign is written separately so the four-digit padding applies to the magnitude.
		// Positive years get a space instead, which keeps the width the same.
		if (fields[0] < 0.)
		{
			sb.append("-"); //$NON-NLS-1$
			fields[0] = -fields[0];
		}
		else
		{
			sb.append(" "); //$NON-NLS-1$
		}

		final NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);

		// At most four integer digits are kept, so the year always prints as exactly four digits.
		nf.setMaximumIntegerDigits(4);
		nf.setMinimumIntegerDigits(4);
		sb.append(nf.format(fields[0]));

		nf.setMaximumIntegerDigits(2);
		nf.setMinimumIntegerDigits(2);

		sb.append("-"); //$NON-NLS-1$
		sb.append(nf.format(fields[1]));
		sb.append("-"); //$NON-NLS-1$
		sb.append(nf.format(fields[2]));
		sb.append(" "); //$NON-NLS-1$
		sb.append(nf.format(fields[3]));
		sb.append(":"); //$NON-NLS-1$
		sb.append(nf.format(fields[4]));
		sb.append(":"); //$NON-NLS-1$
		sb.append(nf.format(fields[5]));

		return sb.toString();
	}

	/**
	 * Returns a string representation of the calendar
	 */
	@Override
	public final String toString()
	{
		return this.format();
	}

	/**
	 * Converts the julian day to Gregorian date/time components
	 */
	public final static int[] toFields(double julianDay, int[] fields)
	{
		// A caller's array is reused when it has at least six slots. Null or shorter arrays get a
		// new one.
		if (fields == null || fields.length < 6)
		{
			fields = new int[6];
		}

		// Fraction of the day counted from noon, since julian days begin at noon.
		double time = Math.abs(julianDay - (long) julianDay);
		long julianDate = (long) julianDay + 68569;

		// Fractions from .5 on fall after midnight, so the date moves to the next day and the time
		// turns negative. For example, .75 becomes -.25, which gives 06:00 after the +12 below.
		if (time >= .5)
		{
			julianDate++;
			time--;
		}

		// Integer arithmetic only, and each division truncates. Example: 2451545.0 yields
		// 2000-01-01.
		final long century = 4 * julianDate / 146097;
		julianDate = julianDate - (146097 * century + 3) / 4;

		final long year = 4000 * (julianDate + 1) / 1461001;
		julianDate = julianDate - 1461 * year / 4 + 31;

		final long month = 80 * julianDate / 2447;

		fields[2] = (int) (julianDate - 2447 * month / 80);
		julianDate = month / 11;

		fields[1] = (int) (month + 2 - 12 * julianDate);
		fields[0] = (int) (100 * (century - 49) + year + julianDate);

		// Converts the day fraction to seconds.
		time *= 24. * 60. * 60.;

		fields[3] = (int) Math.floor(time / (60. * 60.));
		time -= fields[3] * (60. * 60.);

		fields[4] = (int) Math.floor(time / 60.);
		fields[5] = (int) Math.round(time - fields[4] * 60.);

		// Rounding can give 60 seconds, so carry into minutes, then minutes into hours.
		if (fields[5] == 60)
		{
			fields[5] = 0;
			fields[4]++;
		}
		if (fields[4] == 60)
		{
			fields[4] = 0;
			fields[3]++;
		}
		
		// Shifts the noon-based time to clock hours, so a fraction of 0 is 12:00.
		fields[3] += 12;

		return fields;
	}

	/**
	 * Converts a Gregorian date/time to a julian day
	 */
	public final static double toJulianDay(final int year, int month,
			final int day, final int hour, final int minute, final int second)
	{
		int y = year;
		int m = month;
		int d = day;

		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the counted year.
		if (m < 3)
		{
			m = m + 12;
			y = y - 1;
		}

		// Example: 2000-01-01 12:00:00 gives 2451545.0. The time part is hours from noon as a day
		// fraction, rounded to six decimals, so times before noon subtract.
		return (long) (d + (153 * m - 457) / 5 + 365 * y)
				+ (long) Math.floor(y / 4.) - (long) Math.floor(y / 100.)
				+ (long) Math.floor(y / 400.) + 1721119.
				+ Math.round((second + 60 * minute + 3600 * (hour - 12))
						/ (24. * 60. * 60.) * 1000000.) / 1000000.;
	}

	/**
	 * Gets the julian day for now UTC
	 * 
	 * @return the juliday as a double
	 */
	public final static double nowJulianDay()
	{
		final Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("UTC")); //$NON-NLS-1$
		return JulianDate.toJulianDay(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}
}
