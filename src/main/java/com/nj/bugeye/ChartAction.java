/*
 * Starts chart statistics for the selected bug nodes. The item of each is gathered into a list and
 * handed to BugStorage.collectStats, and the progress bar shows "analyzing" meanwhile.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import app.model2.NodeType;
import app.model2.PlanNode;
import app.sync.BugStorage;

class ChartAction extends AbstractAction {

    /**
     * The charts button stays disabled from here until StorageListener.onStatsCollected enables
     * it, unless nothing is selected.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        BugEye.getChartsButton(bugEye).setEnabled(false);
        Collection collection = BugEye.getSelectedItems(bugEye,
                NodeType.BUG);
        // A null or empty selection turns the button back on at once and only shows a prompt, so
        // no stats request is made.
        if (collection == null || collection.size() <= 0) {
            BugEye.getChartsButton(bugEye).setEnabled(true);
            JOptionPane
                    .showMessageDialog(bugEye,
                            "Please select items and/or versions to include in charts");
        } else {
            // Collects the item of each selected bug for the history fetch.
            ArrayList arraylist = new ArrayList();
            PlanNode plannode;
            // The loop's update clause adds the item after the body has cast the node, so each
            // selected node contributes one item in iteration order.
            for (Iterator iterator = collection.iterator(); iterator
                    .hasNext(); arraylist.add(plannode.getItem()))
                plannode = (PlanNode) iterator.next();

            BugEye.getProgressBar(bugEye).setString("analyzing");
            BugStorage.getInstance().collectStats(arraylist);
        }
    }

    ChartAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
