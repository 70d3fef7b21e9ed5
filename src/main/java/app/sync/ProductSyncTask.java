package app.sync;

import app.stats.StatsAggregator;

import java.util.Iterator;
import java.util.List;

class ProductSyncTask implements Runnable
{
    private final List products;
    final BugStorage owner;

    ProductSyncTask(BugStorage bugstorage, List list)
    {
        owner = bugstorage;
        products = list;
    }

	public final void run() {
		try {
			// One aggregator is shared by all listeners. It is given the storage's own listener
			// list, not a copy.
			StatsAggregator collector = new StatsAggregator(products,
					owner, BugStorage.listenersOf(owner));
			for (Iterator iterator = BugStorage.listenersOf(owner).iterator(); iterator
					.hasNext(); ((StorageListener) iterator.next())
					.onProductsLoaded(collector, products))
				;
			return;
		} catch (Throwable throwable) {
			BugStorage.reportErrorTo(owner, throwable);
		}
	}
}
