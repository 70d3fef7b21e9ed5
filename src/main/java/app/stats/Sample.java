package app.stats;

/**
 * A bucket keyed by its value. Instances order by value only, so two buckets with equal values
 * compare as equal whatever their totals.
 */
public class Sample implements Comparable
{
	/**
	 * Fixed at construction. The other fields start at zero and change only through the
	 * package-private static accessors, so only classes in this package write them.
	 */
	private double value;
	private int rank;
	private int count;
	private double totalA;
	private double totalB;
	private double totalC;
	private double totalD;

	public Sample(final double value)
	{
		this.value = value;
	}

	public final int compareValue(final Sample s2)
	{
		// Double.compare orders -0.0 before 0.0 and NaN after all other values.
		return Double.compare(this.value, s2.value);
	}

	/**
	 * @return the value
	 */
	public final double getValue()
	{
		return this.value;
	}

	/**
	 * @return the rank
	 */
	public final int getRank()
	{
		return this.rank;
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public final int getCount()
	{
		return this.count;
	}

	/**
	 * Gets the totalA.
	 * 
	 * @return the totalA
	 */
	public final double getTotalA()
	{
		return this.totalA;
	}

	/**
	 * Gets the totalB.
	 * 
	 * @return the totalB
	 */
	public final double getTotalB()
	{
		return this.totalB;
	}

	/**
	 * Gets the totalC.
	 * 
	 * @return the totalC
	 */
	public final double getTotalC()
	{
		return this.totalC;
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
	 * Reads app.stats.Sample.rank
	 */
	static final int readRank(final Sample owner)
	{
		return owner.rank;
	}

	/**
	 * Writes app.stats.Sample.rank
	 */
	static final void writeRank(final Sample owner, final int value)
	{
		owner.rank = value;
	}

	/**
	 * Reads app.stats.Sample.count
	 */
	static final int readCount(final Sample owner)
	{
		return owner.count;
	}

	/**
	 * Writes app.stats.Sample.count
	 */
	static final void writeCount(final Sample owner, final int value)
	{
		owner.count = value;
	}

	/**
	 * Reads app.stats.Sample.totalD
	 */
	static final double readTotalD(final Sample owner)
	{
		return owner.totalD;
	}

	/**
	 * Writes app.stats.Sample.totalD
	 */
	static final void writeTotalD(final Sample owner, final double value)
	{
		owner.totalD = value;
	}

	/**
	 * Reads app.stats.Sample.totalA
	 */
	static final double readTotalA(final Sample owner)
	{
		return owner.totalA;
	}

	/**
	 * Writes app.stats.Sample.totalA
	 */
	static final void writeTotalA(final Sample owner, final double value)
	{
		owner.totalA = value;
	}

	/**
	 * Reads app.stats.Sample.totalB
	 */
	static final double readTotalB(final Sample owner)
	{
		return owner.totalB;
	}

	/**
	 * Writes app.stats.Sample.totalB
	 */
	static final void writeTotalB(final Sample owner, final double value)
	{
		owner.totalB = value;
	}

	/**
	 * Reads app.stats.Sample.totalC
	 */
	static final double readTotalC(final Sample owner)
	{
		return owner.totalC;
	}

	/**
	 * Writes app.stats.Sample.totalC
	 */
	static final void writeTotalC(final Sample owner, final double value)
	{
		owner.totalC = value;
	}
}
