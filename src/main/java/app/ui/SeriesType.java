package app.ui;

/**
 * Defines how a chart series is drawn
 * <p>
 */
public enum SeriesType
{
	/** A filled area from the zero line up to the values */
	AREA,

	/** A line through the values */
	LINE,

	/** One bar per value, next to the bars of the other bar series */
	BAR
}
