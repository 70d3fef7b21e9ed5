/*
 * Receives BugStorage callbacks and reflects them in the BugEye window. Errors become dialogs, a
 * loaded bug list rebuilds the tree model and table, committed changes refresh their rows,
 * progress drives the progress bar, and collected stats open a report. Each handler reads and
 * updates shared BugEye state through its static accessors, so the tree model, bug table and
 * status widgets are used directly when storage calls back.
 */
package com.nj.bugeye;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import com.nj.bugeye.dialogs.LoadProjectDialog;
import com.nj.bugeye.dialogs.ReportDialog;

import app.model.IssueChange;
import app.model.Product;
import app.model2.BugColumn;
import app.model2.PlanNode;
import app.model2.VersionState;
import app.stats.StatsAggregator;
import app.sync.BugStorage;
import app.ui.Settings;
import wiki.WikiPrefixFetcher;

class StorageListener implements app.sync.StorageListener {
    StorageListener(BugEye bugeye) {
        bugEye = bugeye;
    }

    /**
     * Shows the throwable's message in a modal error dialog titled Storage Error.
     */
    public final void onError(Throwable throwable) {
        JOptionPane.showMessageDialog(bugEye, throwable.getMessage(),
                "Storage Error", JOptionPane.ERROR_MESSAGE);
    }

    public final void onBugsLoaded(Product product, List list) {
        // The wiki scan runs first, and only when WIKI.ScanPages is set; a failure is printed and
        // shown, but the rest of the load below is still applied.
        if (Settings.getBoolean("WIKI.ScanPages", false))
            try {
                WikiPrefixFetcher fetcher = new WikiPrefixFetcher(new URL(Settings.getString(
                        "WIKI.URL", "http://localhost/wiki/")));
                fetcher.collectPrefixLinks(Settings
                        .getString("WIKI.Prefix", "CASE-"), Settings.getInt(
                        "WIKI.NameSpace", 0), list);
            } catch (Exception exception) {
                exception.printStackTrace();
                JOptionPane.showMessageDialog(
                        bugEye,
                        (new StringBuilder())
                                .append("Error getting WIKI pages: ").append(
                                        exception).toString());
            }
        // Gives the Component column, shown or hidden, a combo editor filled from the current
        // product's components. Only the first matching column is changed.
        for (TableColumn tablecolumn : BugEye.getBugTable(bugEye).getColumns(true))
            if (tablecolumn.getHeaderValue().equals(
                    BugColumn.Component.name())) {
                tablecolumn
                        .setCellEditor(new DefaultCellEditor(new JComboBox(
                                ((Object[]) (BugStorage.getInstance()
                                        .getCurrentProduct().getComponents()
                                        .toArray())))));
                break;
            }
        // The title joins "BugEye V", major.minor.patch, the product value and, when closed items
        // are excluded by default, "[Hiding Closed]".
        bugEye.setTitle((new StringBuilder())
                .append("BugEye V")
                .append(AppVersion.MAJOR)
                .append(".")
                .append(AppVersion.MINOR)
                .append(".")
                .append(AppVersion.PATCH)
                .append(" - ")
                .append(product.getValue())
                .append(
                        " ")
                .append(
                        LoadProjectDialog.isIncludeClosedDefault() ? ""
                                : "[Hiding Closed]").toString());
        // The tree is rebuilt before the entries are stored and the table is repainted, so the
        // repaint sees the new nodes.
        BugEye.getTreeModel(bugEye).buildTree(list);
        BugEye.setEntries(bugEye, list);
        BugEye.getBugTable(bugEye).repaint();
        PlanNode plannode = (PlanNode) BugEye.getTreeModel(bugEye)
                .getRoot();
        // Only direct children of the root are checked, and each one whose release status is
        // CURRENT is expanded; deeper levels and other versions are not expanded here.
        TreePath treepath = new TreePath(
                new Object[]{plannode});
        PlanNode plannode1;
        // expand only the current versions
        for (Iterator iterator = plannode.getChildren().iterator(); iterator
                .hasNext();) {
            plannode1 = (PlanNode) iterator.next();
            if (plannode1.getReleaseStatus() == VersionState.CURRENT)
                BugEye.getBugTable(bugEye).expandPath(
                        treepath.pathByAddingChild(plannode1));
        }

    }

    public final boolean onBugCommitted(IssueChange issuechange, String s) {
        // A null message is reported as "ok" in both the status label and the commit dialog.
        if (s == null)
            s = "ok";
        // From the changed item's path up to its root, each level gets a treeNodesChanged event
        // sent to every tree-model listener, so the row and all its ancestors refresh; a null path
        // skips this step.
        for (TreePath treepath = BugEye.findPath(bugEye, issuechange); treepath != null
                && treepath.getPathCount() > 0; treepath = treepath
                .getParentPath()) {
            TreeModelEvent treemodelevent = new TreeModelEvent(
                    StorageListener.this, treepath);
            TreeModelListener atreemodellistener[];
            int i = (atreemodellistener = BugEye.getTreeModel(bugEye)
                    .getTreeModelListeners()).length;
            for (int j = 0; j < i; j++) {
                TreeModelListener treemodellistener = atreemodellistener[j];
                treemodellistener.treeNodesChanged(treemodelevent);
            }

        }

        BugEye.getStatusLabel(bugEye).setText(
                (new StringBuilder("Commiting ")).append(
                        issuechange.getId()).append(": ").append(s)
                        .toString());
        // The result comes from the commit dialog only while it exists and is visible; otherwise
        // true is returned.
        if (BugEye.getCommitDialog(bugEye) != null
                && BugEye.getCommitDialog(bugEye).isVisible())
            return BugEye.getCommitDialog(bugEye).markItemDone(issuechange, s);
        else
            return true;
    }

    public final boolean onProgress(int i, int j) {
        // The maximum is set before the value so the value is checked against the new range; when
        // done equals total, for example 40 of 40, the bar text reads "complete".
        BugEye.getProgressBar(bugEye).setMaximum(j);
        BugEye.getProgressBar(bugEye).setValue(i);
        if (j == i)
            BugEye.getProgressBar(bugEye).setString("complete");
        return true;
    }

    public final void onStatsCollected(StatsAggregator statsaggregator, List list) {
        BugEye.getChartsButton(bugEye).setEnabled(true);
        // Builds a ReportDialog from the stats, the list and the tree model's velocity; the dialog
        // is constructed but not kept.
        new ReportDialog(statsaggregator, list, BugEye
                .getTreeModel(bugEye).getVelocity());
    }

    final BugEye bugEye;
}
