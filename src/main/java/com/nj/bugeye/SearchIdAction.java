/*
 * Selects and scrolls to the tree row whose item id equals the number typed in the id field. A
 * depth-first search from the model root extends the TreePath as it descends, so the first match
 * in pre-order wins.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.tree.TreePath;

import app.model2.PlanNode;

class SearchIdAction implements ActionListener {
    SearchIdAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // Text that is not a plain integer makes parseInt throw NumberFormatException, which
        // escapes this listener.
        int i = Integer.parseInt(BugEye.getIdField(bugEye).getText());
        PlanNode plannode = (PlanNode) BugEye.getTreeModel(bugEye)
                .getRoot();
        TreePath treepath = findPathById(
                new TreePath(
                        new Object[]{plannode}), plannode, i);
        // When nothing matches, the current selection is left unchanged.
        if (treepath != null) {
            BugEye.getBugTable(bugEye).getTreeSelectionModel()
                    .setSelectionPath(treepath);
            BugEye.getBugTable(bugEye).scrollPathToVisible(treepath);
        }
    }

    private TreePath findPathById(TreePath treepath, PlanNode plannode,
                                  int i) {
        // A node without an item never matches, but its children are still searched.
        if (plannode.getItem() != null
                && plannode.getItem().getId() == i)
            return treepath;
        Iterator iterator = plannode.getChildren().iterator();
        TreePath treepath1;
        do {
            if (!iterator.hasNext())
                return null;
            PlanNode plannode1 = (PlanNode) iterator.next();
            treepath1 = findPathById(
                    treepath.pathByAddingChild(plannode1), plannode1, i);
        } while (treepath1 == null);
        return treepath1;
    }

    final BugEye bugEye;
}
