/*
 * Operations BugStorage needs from a bug tracker: list product names, load a product, list its
 * bugs, commit one change and fetch one bug's history by number.
 */
package app.sync;

import app.model.IssueChange;
import app.model.Product;
import app.model.TaskSummary;

import java.util.List;

public interface StorageBackend
{
    public abstract List listProductNames();
    public abstract Product getProduct(String product);
    /**
     * QueryTask passes includeClosed through from the flag given to fetchBugs.
     */
    public abstract List listBugs(Product product, boolean includeClosed);
    public abstract void commitBug(Product product, IssueChange issue);
    public abstract TaskSummary getBugHistory(int i);
}
