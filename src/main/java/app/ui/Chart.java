package app.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A chart drawing area, line and bar series over shared x values, with title,
 * grid, axis labels and legend. The y axis runs from 0 to the largest value.
 * <p>
 */
@SuppressWarnings("serial")
public class Chart extends JComponent
{
	/** Space between the parts of the chart, in pixels. */
	private static final int GAP = 6;

	/** The x values, index by index with the series values. */
	private final double[] xValues;
	/** Formats the labels of both axes. */
	private final NumberFormat format;
	/** The title above the plot. */
	private final String title;
	/** The series in the order they were added, which is the legend order. */
	private final List<Series> series = new ArrayList<Series>();

	/** The x range over the finite x values; never empty. */
	private double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
	/** The y range: from the lowest value or 0, to the highest value or at least 1. */
	private double yMin = 0, yMax = 1;

	/** Instantiates a new chart; non-finite x values are skipped. */
	public Chart(final double[] xValues, final NumberFormat format,
			final String title)
	{
		this.xValues = xValues;
		this.format = format;
		this.title = title;
		for (final double x : xValues)
		{
			if (Double.isFinite(x))
			{
				this.xMin = Math.min(this.xMin, x);
				this.xMax = Math.max(this.xMax, x);
			}
		}
		// No x value, or a single one, still gives a range one unit wide.
		if (this.xMin >= this.xMax)
		{
			final double centre = this.xMin > this.xMax ? .5 : this.xMin;
			this.xMin = centre - .5;
			this.xMax = centre + .5;
		}

		final Font font = UIManager.getFont("Label.font"); //$NON-NLS-1$
		this.setFont(font != null ? font : new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		this.setBackground(Color.white);
		this.setOpaque(true);
		this.setPreferredSize(new Dimension(420, 260));
		// TableLayout sizes its cells by the minimum size, so pack() needs one.
		this.setMinimumSize(this.getPreferredSize());
		this.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent event)
			{
				Chart.this.onPress(event);
			}
		});
	}

	/** Adds a series, which may widen the y range; negative values hang below the zero line. */
	public void addSeries(final Series s)
	{
		this.series.add(s);
		for (final double v : s.values)
		{
			this.yMax = Double.isFinite(v) ? Math.max(this.yMax, v) : this.yMax;
			this.yMin = Double.isFinite(v) ? Math.min(this.yMin, v) : this.yMin;
		}
		this.repaint();
	}

	/** Called when a mouse button is pressed on the chart; does nothing here. */
	protected void onPress(final MouseEvent event)
	{
		// For subclasses.
	}

	/** Converts an x value to a pixel column. */
	protected int valueToX(final double value)
	{
		final Rectangle plot = this.plotArea();
		return plot.x
				+ (int) Math.round((value - this.xMin) / (this.xMax - this.xMin) * plot.width);
	}

	/** Converts a y value to a pixel row. */
	protected int valueToY(final double value)
	{
		final Rectangle plot = this.plotArea();
		return plot.y + plot.height - (int) Math.round((value - this.yMin) / (this.yMax - this.yMin) * plot.height);
	}

	/** Converts a pixel column to an x value. */
	protected double xToValue(final int x)
	{
		final Rectangle plot = this.plotArea();
		return this.xMin + (x - plot.x) * (this.xMax - this.xMin) / plot.width;
	}

	/** The plot: below the title, right of the y labels, above the x labels and legend. */
	private Rectangle plotArea()
	{
		final FontMetrics fm = this.getFontMetrics(this.getFont());
		final int top = GAP + fm.getHeight() + GAP;
		final int bottom = this.getHeight() - GAP - (fm.getHeight() + GAP)
				* (1 + this.paintLegend(null, fm, 0));
		final double step = this.yStep(fm, bottom - top);
		// Wide enough for the y labels and half of the first x label.
		int left = GAP + this.xLabelWidth(fm) / 2;
		for (double y = Math.ceil(this.yMin / step) * step; y <= this.yMax; y += step)
		{
			left = Math.max(left, 2 * GAP + fm.stringWidth(this.format.format(y)));
		}
		final int right = this.getWidth() - GAP - this.xLabelWidth(fm) / 2;
		return new Rectangle(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
	}

	/** The y grid step: about one grid line every two text lines. */
	private double yStep(final FontMetrics fm, final int height)
	{
		return step(this.yMax - this.yMin, height / (2 * fm.getHeight()));
	}

	private int xLabelWidth(final FontMetrics fm)
	{
		return Math.max(fm.stringWidth(this.format.format(this.xMin)),
				fm.stringWidth(this.format.format(this.xMax)));
	}

	/** A step of 1, 2 or 5 times a power of ten that cuts range into about count parts. */
	private static double step(final double range, final int count)
	{
		final double raw = range / Math.max(1, count);
		final double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		final double fraction = raw / magnitude;
		return (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
	}

	/** Paints background, grid, labels, series, axes, legend and title. */
	@Override
	protected void paintComponent(final Graphics graphics)
	{
		final Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(this.getFont());
		final FontMetrics fm = g.getFontMetrics();
		final Rectangle plot = this.plotArea();
		final int bottom = plot.y + plot.height;
		if (this.isOpaque())
		{
			g.setColor(this.getBackground());
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}

		// Grid lines with their labels: y every step, x as often as the labels fit.
		final double yStep = this.yStep(fm, plot.height);
		for (double y = Math.ceil(this.yMin / yStep) * yStep; y <= this.yMax; y += yStep)
		{
			final int py = this.valueToY(y);
			final String label = this.format.format(y);
			g.setColor(Color.lightGray);
			g.drawLine(plot.x, py, plot.x + plot.width, py);
			g.setColor(Color.darkGray);
			g.drawString(label, plot.x - GAP - fm.stringWidth(label), py + fm.getAscent() / 2);
		}
		final double xStep = step(this.xMax - this.xMin,
				plot.width / (this.xLabelWidth(fm) + 2 * GAP));
		for (double x = Math.ceil(this.xMin / xStep) * xStep; x <= this.xMax; x += xStep)
		{
			final int px = this.valueToX(x);
			final String label = this.format.format(x);
			g.setColor(Color.lightGray);
			g.drawLine(px, plot.y, px, bottom);
			g.setColor(Color.darkGray);
			g.drawString(label, px - fm.stringWidth(label) / 2, bottom + GAP + fm.getAscent());
		}

		// Areas first, then bars, then lines, so that no line is hidden.
		final Graphics2D clip = (Graphics2D) g.create();
		clip.clipRect(plot.x, plot.y - 1, plot.width + 1, plot.height + 2);
		clip.setStroke(new BasicStroke(2));
		this.paintSeries(clip, plot, SeriesType.AREA);
		this.paintSeries(clip, plot, SeriesType.BAR);
		this.paintSeries(clip, plot, SeriesType.LINE);
		clip.dispose();

		g.setColor(Color.black);
		g.drawLine(plot.x, plot.y, plot.x, bottom);
		g.drawLine(plot.x, this.valueToY(0), plot.x + plot.width, this.valueToY(0));
		this.paintLegend(g, fm, bottom + 2 * GAP + fm.getHeight() + fm.getAscent());
		g.setFont(this.getFont().deriveFont(Font.BOLD));
		g.drawString(this.title, (this.getWidth() - g.getFontMetrics().stringWidth(this.title)) / 2,
				GAP + fm.getAscent());
		g.dispose();
	}

	/** Paints the series of one type; the bars of each x value stand side by side. */
	private void paintSeries(final Graphics2D g, final Rectangle plot, final SeriesType type)
	{
		int bars = 0;
		for (final Series s : this.series)
		{
			bars += s.type == SeriesType.BAR ? 1 : 0;
		}
		// All bars of one x value share 70% of the width per x value.
		final int barWidth = Math.max(1,
				plot.width * 7 / 10 / Math.max(1, this.xValues.length) / Math.max(1, bars));
		final int zero = this.valueToY(0);
		int bar = 0;
		for (final Series s : this.series)
		{
			if (s.type != type)
			{
				continue;
			}
			g.setColor(s.color);
			final Polygon points = new Polygon();
			for (int i = 0; i < Math.min(s.values.length, this.xValues.length); i++)
			{
				if (!Double.isFinite(s.values[i]) || !Double.isFinite(this.xValues[i]))
				{
					continue;
				}
				final int px = this.valueToX(this.xValues[i]);
				final int py = this.valueToY(s.values[i]);
				if (type == SeriesType.BAR)
				{
					g.fillRect(px + (2 * bar - bars) * barWidth / 2, Math.min(py, zero),
							barWidth, Math.abs(zero - py));
				}
				points.addPoint(px, py);
			}
			if (type == SeriesType.AREA && points.npoints > 0)
			{
				// Closes the outline along the zero line.
				points.addPoint(points.xpoints[points.npoints - 1], zero);
				points.addPoint(points.xpoints[0], zero);
				g.fillPolygon(points);
			}
			else if (type == SeriesType.LINE)
			{
				g.drawPolyline(points.xpoints, points.ypoints, points.npoints);
			}
			bar++;
		}
	}

	/** Lays out the legend in rows, paints it from baseline y unless g is null, returns the rows. */
	private int paintLegend(final Graphics2D g, final FontMetrics fm, final int y)
	{
		final int box = fm.getAscent() - 2;
		int x = GAP;
		int row = 0;
		for (final Series s : this.series)
		{
			final int width = box + GAP / 2 + fm.stringWidth(s.name);
			if (x > GAP && x + width > this.getWidth() - GAP)
			{
				x = GAP;
				row++;
			}
			if (g != null)
			{
				final int base = y + row * (fm.getHeight() + GAP);
				g.setColor(s.color);
				// A line series shows a stroke, the others a filled box.
				g.fillRect(x, s.type == SeriesType.LINE ? base - box / 2 - 2 : base - box, box,
						s.type == SeriesType.LINE ? 3 : box);
				g.setColor(Color.darkGray);
				g.drawString(s.name, x + box + GAP / 2, base);
			}
			x += width + 2 * GAP;
		}
		return row + 1;
	}
}
