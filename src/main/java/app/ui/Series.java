package app.ui;

import java.awt.Color;

/**
 * A named row of chart values, one per x value of the chart, with its
 * drawing type and color
 * <p>
 */
public class Series
{
	/** The name shown in the legend. */
	final String name;

	/** The values, index by index with the x values of the chart. */
	final double[] values;

	/** How the values are drawn. */
	final SeriesType type;

	/** The drawing color; a transparent color lets other series show through. */
	final Color color;

	/**
	 * Instantiates a new series
	 * 
	 * @param values
	 *            the values, kept by reference, not copied
	 */
	public Series(final String name, final double[] values,
			final SeriesType type, final Color color)
	{
		this.name = name;
		this.values = values;
		this.type = type;
		this.color = color;
	}
}
