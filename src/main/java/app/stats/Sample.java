package app.stats;

/**
 * A bucket keyed by its Julian day. Instances order by day only, so two buckets with equal days
 * compare as equal whatever their totals.
 */
public class Sample implements Comparable
{
	/**
	 * Fixed at construction. The other fields start at zero and change only through the
	 * package-private static accessors, so only classes in this package write them.
	 */
	private double day;
	private int opened;
	private int closed;
	private double estimateChange;
	private double workDone;
	private double leftChange;
	private double verifyDelay;

	public Sample(final double day)
	{
		this.day = day;
	}

	public final int compareValue(final Sample s2)
	{
		// Double.compare orders -0.0 before 0.0 and NaN after all other values.
		return Double.compare(this.day, s2.day);
	}

	/**
	 * @return the day
	 */
	public final double getDay()
	{
		return this.day;
	}

	/**
	 * @return the opened
	 */
	public final int getOpened()
	{
		return this.opened;
	}

	/**
	 * Gets the closed.
	 * 
	 * @return the closed
	 */
	public final int getClosed()
	{
		return this.closed;
	}

	/**
	 * Gets the estimateChange.
	 * 
	 * @return the estimateChange
	 */
	public final double getEstimateChange()
	{
		return this.estimateChange;
	}

	/**
	 * Gets the workDone.
	 * 
	 * @return the workDone
	 */
	public final double getWorkDone()
	{
		return this.workDone;
	}

	/**
	 * Gets the leftChange.
	 * 
	 * @return the leftChange
	 */
	public final double getLeftChange()
	{
		return this.leftChange;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	@SuppressWarnings("boxing")
	public final int compareTo(final Object arg0)
	{
		// Throws ClassCastException for any argument that is not a Sample.
		return this.compareValue((Sample) arg0);
	}

	/**
	 * Reads app.stats.Sample.opened
	 */
	static final int readOpened(final Sample owner)
	{
		return owner.opened;
	}

	/**
	 * Writes app.stats.Sample.opened
	 */
	static final void writeOpened(final Sample owner, final int value)
	{
		owner.opened = value;
	}

	/**
	 * Reads app.stats.Sample.closed
	 */
	static final int readClosed(final Sample owner)
	{
		return owner.closed;
	}

	/**
	 * Writes app.stats.Sample.closed
	 */
	static final void writeClosed(final Sample owner, final int value)
	{
		owner.closed = value;
	}

	/**
	 * Reads app.stats.Sample.verifyDelay
	 */
	static final double readVerifyDelay(final Sample owner)
	{
		return owner.verifyDelay;
	}

	/**
	 * Writes app.stats.Sample.verifyDelay
	 */
	static final void writeVerifyDelay(final Sample owner, final double value)
	{
		owner.verifyDelay = value;
	}

	/**
	 * Reads app.stats.Sample.estimateChange
	 */
	static final double readEstimateChange(final Sample owner)
	{
		return owner.estimateChange;
	}

	/**
	 * Writes app.stats.Sample.estimateChange
	 */
	static final void writeEstimateChange(final Sample owner, final double value)
	{
		owner.estimateChange = value;
	}

	/**
	 * Reads app.stats.Sample.workDone
	 */
	static final double readWorkDone(final Sample owner)
	{
		return owner.workDone;
	}

	/**
	 * Writes app.stats.Sample.workDone
	 */
	static final void writeWorkDone(final Sample owner, final double value)
	{
		owner.workDone = value;
	}

	/**
	 * Reads app.stats.Sample.leftChange
	 */
	static final double readLeftChange(final Sample owner)
	{
		return owner.leftChange;
	}

	/**
	 * Writes app.stats.Sample.leftChange
	 */
	static final void writeLeftChange(final Sample owner, final double value)
	{
		owner.leftChange = value;
	}
}
