/*
 * Background job started by fetchBugs. It asks the backend for the product's bugs, passing
 * includeClosed, and hands the same list to each listener's onBugsLoaded. Any failure, including
 * one thrown by a listener, goes to reportErrorTo and skips the remaining listeners.
 */
package app.sync;

import app.model.Product;

import java.util.Iterator;
import java.util.List;

class QueryTask implements Runnable
{
    private final Product product;
    final BugStorage owner;
    private final boolean includeClosed;

    QueryTask(BugStorage bugstorage, Product product, boolean includeClosed)
    {
        owner = bugstorage;
        this.product = product;
        this.includeClosed = includeClosed;
    }
    public final void run()
    {
        try
        {
           List bugList = BugStorage.backendOf(owner).listBugs(product, includeClosed);
           for(Iterator iterator = BugStorage.listenersOf(owner).iterator(); iterator.hasNext(); ((StorageListener)iterator.next()).onBugsLoaded(product, bugList));
            return;
        }
        catch(Throwable throwable)
        {
            BugStorage.reportErrorTo(owner, throwable);
        }
    }
}
