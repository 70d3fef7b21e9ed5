/*
 * Background job started by collectStats. It builds a StatsAggregator from the issue list, the
 * storage and its listeners, then gives it and the same list to each listener's onStatsCollected;
 * any failure is reported through the storage.
 */
package app.sync;

import app.stats.StatsAggregator;

import java.util.Iterator;
import java.util.List;

class StatsTask implements Runnable
{
    private final List issues;
    final BugStorage owner;

    StatsTask(BugStorage bugstorage, List list)
    {
        owner = bugstorage;
        issues = list;
    }

	public final void run() {
		try {
			StatsAggregator collector = new StatsAggregator(issues,
					owner, BugStorage.listenersOf(owner));
			for (Iterator iterator = BugStorage.listenersOf(owner).iterator(); iterator
					.hasNext(); ((StorageListener) iterator.next())
					.onStatsCollected(collector, issues))
				;
			return;
		} catch (Throwable throwable) {
			BugStorage.reportErrorTo(owner, throwable);
		}
	}
}
