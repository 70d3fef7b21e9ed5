/*
 * Single shared entry point that runs bug-tracker operations through a lazily created
 * StorageBackend and reports failures to registered StorageListener objects instead of throwing.
 * Synchronous calls return null after a reported failure. fetchBugs, commitBugs and collectStats
 * each start a new thread running QueryTask, CommitTask or StatsTask. These tasks reach this
 * object's backend, listeners and current product through the static accessors at the end. History
 * summaries are cached per bug number until the next fetchBugs.
 */
package app.sync;

import app.model.Product;
import app.model.TaskSummary;
import app.ui.Settings;

import bugzilla.BugzillaClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BugStorage
{
    private StorageBackend backend;
    private ArrayList listeners;
    private Product currentProduct;
    private HashSet pendingIssues;
    private HashMap bugSummaries;
    static BugStorage instance;

    private BugStorage()
    {
        listeners = new ArrayList();
        pendingIssues = new HashSet();
        bugSummaries = new HashMap();
    }

    public static final BugStorage getInstance()
    {
        return instance == null ? (instance = new BugStorage()) : instance;
    }

    private StorageBackend getBackend() throws BackendException, MalformedURLException
    {
        if(backend == null)
        {
            // Only "BugZillaHTTP" is recognised; it builds a BugzillaClient from the URL, user and
            // password settings. Another name throws BackendException and a bad URL throws
            // MalformedURLException. In both cases backend stays null, so the next call tries
            // again.
            String s = Settings.getString("Storage.Backend", "BugZillaHTTP");
            if(s.equals("BugZillaHTTP"))
                backend = new BugzillaClient(new URL(Settings.getString("Storage.URL", "http://localhost")), Settings.getString("Storage.UID", "uid"), Settings.getString("Storage.PWD", "pwd"));
            else
                throw new BackendException((new StringBuilder()).append("Unknown Backend: ").append(s).toString());
        }
        return backend;
    }

    private void reportError(Throwable e)
    {
        // Prints the stack trace, then calls onError on each listener in the order they were
        // added.
        e.printStackTrace();
        StorageListener l;
        for (Iterator i = listeners.iterator(); i.hasNext(); l.onError(e))
            l = (StorageListener)i.next();
    }

    public final void reset()
    {
        try
        {
            // Dropping the backend makes getBackend rebuild it from the current settings right
            // away, so a bad setting is reported now rather than on the next operation.
            backend = null;
            getBackend();
        } catch(Throwable e)
        {
            reportError(e);
        }
    }

    public final List listProductNames()
    {
        try
        {
            return getBackend().listProductNames();
        } catch(Throwable e)
        {
            reportError(e);
        }
        // Reached only after a failure has been reported, so callers must handle null.
        return null;
    }

    public final Product getProduct(String s)
    {
        try
        {
            return getBackend().getProduct(s);
        } catch(Throwable e)
        {
            reportError(e);
        }
        return null;
    }

    public final void fetchBugs(Product p, boolean includeClosed)
    {
        // The product is set and the cache cleared on the caller's thread before the worker
        // starts. Commits started afterwards therefore use this product.
        currentProduct = p;
        bugSummaries.clear();
        QueryTask queryTask = new QueryTask(this, p, includeClosed);
        (new Thread(queryTask)).start();
    }

    /**
     * Each call starts its own thread, so concurrent commits can overlap.
     */
    public final void commitBugs(Collection collection)
    {
        CommitTask commitTask = new CommitTask(this, collection);
        (new Thread(commitTask)).start();
    }

    public final void addListener(StorageListener storagelistener)
    {
        listeners.add(storagelistener);
    }

    public final Product getCurrentProduct()
    {
        return currentProduct;
    }

    public final TaskSummary getBugSummary(int i)
    {
        // The cache is keyed by bug number. On a miss the backend supplies the history, and a null
        // result is not cached, so it is requested again next time. Failures are reported and
        // return null.
        TaskSummary summary = (TaskSummary)bugSummaries.get(new Integer(i));
        if(summary == null)
            try
            {
                summary = getBackend().getBugHistory(i);
                if(summary != null)
                    bugSummaries.put(new Integer(i), summary);
            } catch(Throwable e)
            {
                reportError(e);
            }
        return summary;
    }

    public final void collectStats(List list)
    {
        // Results arrive on the new thread through each listener's onStatsCollected.
        StatsTask statsTask = new StatsTask(this, list);
        (new Thread(statsTask)).start();
    }

    /**
     * These static accessors give the worker tasks in this package access to the private backend,
     * listeners, error reporting and current product.
     */
    static final StorageBackend backendOf(BugStorage bugstorage) throws BackendException, MalformedURLException
    {
        return bugstorage.getBackend();
    }

    static final ArrayList listenersOf(BugStorage bugstorage)
    {
        return bugstorage.listeners;
    }

    static final void reportErrorTo(BugStorage bugstorage, Throwable throwable)
    {
        bugstorage.reportError(throwable);
    }

    static final Product currentProductOf(BugStorage bugstorage)
    {
        return bugstorage.currentProduct;
    }
}
