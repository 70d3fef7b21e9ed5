package app.sync;

import app.model.IssueChange;
import app.model.Product;
import app.stats.StatsAggregator;

import java.util.List;

public interface StorageListener
{

    public abstract void onBugsLoaded(Product product, List list);
    /**
     * error is null on success; otherwise it holds the failure text. Returning false stops the
     * remaining commits.
     */
    public abstract boolean onBugCommitted(IssueChange issue, String error);
    public abstract void onError(Throwable throwable);
    public abstract boolean onProgress(int done, int total);
    /**
     * All listeners receive the same aggregator instance.
     */
    public abstract void onStatsCollected(StatsAggregator collector, List list);
}
