package app.stats;

import app.model.IssueChange;
import app.model.TaskSummary;
import app.model.WorkEntry;
import app.sync.BugStorage;
import app.sync.StorageListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A collector for task change statistics
 * <p>
 */
@SuppressWarnings("boxing")
public class StatsAggregator
{
	/**
	 * Maps the floored value, boxed as Double, to its Sample.
	 */
	private HashMap buckets = new HashMap();

	/**
	 * Instantiates a new stats aggregator and extracts all task data to
	 * metrics
	 */
	@SuppressWarnings("boxing")
	public StatsAggregator(final List issueChanges, final BugStorage storage,
			final Collection listeners)
	{
		// Counts only changes that have a summary, and listeners get this count against the size
		// of the whole list.
		int index = 0;

		for (final Iterator iterator = issueChanges.iterator(); iterator
				.hasNext();)
		{
			final IssueChange issueChange = (IssueChange) iterator.next();

			final TaskSummary summary = storage.getBugSummary(issueChange
					.getId());
			// Changes without a stored summary add nothing and do not advance the count.
			if (summary != null)
			{
				//
				// Calc bucket A (opened day vs #Tasks)
				//

				Sample s = this.bucketFor(summary.getOpenedDay());
				// opened serves as the task count of bucket A.
				Sample.writeOpened(s, Sample.readOpened(s) + 1);

				//
				// Calc bucket B (Worked vs #Tasks and Worked vs
				// remaining difference)
				//

				final double finishedDay = summary.getFinishedDay();
				// Tasks without a positive finished day add nothing to bucket B.
				if (finishedDay > 0.)
				{
					s = this.bucketFor(finishedDay);
					Sample.writeClosed(s, Sample.readClosed(s) + 1);

					final double verifiedDay = summary.getVerifiedDay();
					if (verifiedDay > 0.)
					{
						// Adds verified day minus finished day; for example, verified on day 5 and
						// finished on day 8 add -3.
						Sample.writeVerifyDelay(s, Sample.readVerifyDelay(s)
								+ (verifiedDay - summary.getFinishedDay()));
					}
				}

				//
				// Calc bucket C (Work entries)
				//

				for (final Iterator iterator2 = summary.getEntries().iterator(); iterator2
						.hasNext();)
				{
					final WorkEntry workEntry = (WorkEntry) iterator2.next();

					// The bucket is created even when the entry matches none of the three fields
					// below.
					final Sample sample = this.bucketFor(workEntry.getDay());

					if (workEntry.isEstimatedHoursField())
					{
						Sample.writeEstimateChange(sample, Sample.readEstimateChange(sample)
								+ workEntry.getHoursDifference());
					}
					else if (workEntry.isHoursWorkedField())
					{
						Sample.writeWorkDone(sample, Sample.readWorkDone(sample)
								+ workEntry.getHoursDifference());
					}
					else if (workEntry.isRemainingHoursField())
					{
						Sample.writeLeftChange(sample, Sample.readLeftChange(sample)
								+ workEntry.getHoursDifference());
					}
				}

				index++;

				// A listener returning false stops the collection
				for (final Iterator it = listeners.iterator(); it.hasNext();)
				{
					final StorageListener listener = (StorageListener) it
							.next();
					// Returning here leaves the buckets filled so far in place.
					if (!listener.onProgress(index, issueChanges.size()))
					{
						return;
					}
				}
			}
		}
	}

	/**
	 * Gets or creates the bucket for the floor of the specified value
	 */
	public final Sample bucketFor(final double i)
	{
		// Example: 2.7 and 2.1 share the bucket 2.0, and -0.5 goes to -1.0.
		final double bi = Math.floor(i);

		Sample sa = (Sample) this.buckets.get(bi);

		if (sa == null)
		{
			sa = new Sample(bi);
			this.buckets.put(bi, sa);
		}

		return sa;
	}

	/**
	 * Gets the buckets.
	 */
	public final Collection getBuckets()
	{
		// A live view of the map values, in no defined order.
		return this.buckets.values();
	}
}
