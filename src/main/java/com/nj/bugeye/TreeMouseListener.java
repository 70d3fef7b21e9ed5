/*
 * Handles mouse use on the bug tree table. A right press can move the selection to the row under
 * the pointer, and a double click in the first column on a single selected bug opens its page
 * through BugEye.openUrl. Other mouse events are ignored.
 */
package com.nj.bugeye;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;

import javax.swing.tree.TreePath;

import app.model2.NodeType;
import app.model2.PlanNode;
import app.ui.Settings;

class TreeMouseListener implements MouseListener {
    TreeMouseListener(BugEye bugeye) {
        bugEye = bugeye;
    }

    public final void mouseEntered(MouseEvent mouseevent) {
    }

    public final void mouseExited(MouseEvent mouseevent) {
    }

    public final void mousePressed(MouseEvent mouseevent) {
        // The right button selects the row under the pointer only when at most one row is already
        // selected. A multi-row selection is left untouched.
        if (mouseevent.getButton() == MouseEvent.BUTTON3
                && BugEye.getBugTable(bugEye).getSelectedRowCount() <= 1) {
            TreePath treepath = BugEye.getBugTable(bugEye).getPathForLocation(
                    mouseevent.getX(), mouseevent.getY());
            int i = BugEye.getBugTable(bugEye).getRowForPath(treepath);
            // A negative row, as for a point with no path under it, leaves the selection as it
            // was.
            if (i >= 0)
                BugEye.getBugTable(bugEye).setRowSelectionInterval(i, i);
        }
    }

    public final void mouseReleased(MouseEvent mouseevent) {
    }

    public final void mouseClicked(MouseEvent mouseevent) {
        Collection collection = BugEye.getSelectedItems(bugEye,
                NodeType.BUG);
        if (mouseevent.getClickCount() == 2
                && collection.size() == 1
                && BugEye.getBugTable(bugEye).columnAtPoint(
                        mouseevent.getPoint()) == 0) {
            PlanNode plannode1 = (PlanNode) collection.iterator().next();
            // Items with id -1 get no page. The address joins the Storage.URL setting,
            // "show_bug.cgi?id=" and the node's name with nothing between them, so the name, not
            // the id, ends the link.
            if (plannode1.getItem().getId() != -1) {
                String s = Settings.getString("Storage.URL",
                        "http://localhost");
                String s1 = (new StringBuilder()).append(s).append(
                        "show_bug.cgi?id=").toString();
                String s2 = (new StringBuilder()).append(s1).append(
                        plannode1.getName()).toString();
                BugEye.openUrl(s2);
            }
        }
    }

    final BugEye bugEye;
}
