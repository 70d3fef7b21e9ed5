/*
 * Swing action that asks the BugEye window for its selected items of NodeType.BUG and opens a new
 * ReleaseNotesDialog on that collection. When there are none, it shows a hint message over the
 * window instead. The window is fixed at construction, and the action sets no name or icon of its
 * own.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import com.nj.bugeye.dialogs.ReleaseNotesDialog;

import app.model2.NodeType;

class ReleaseNotesAction extends AbstractAction {

    public final void actionPerformed(ActionEvent actionevent) {
        Collection collection = BugEye.getSelectedItems(bugEye,
                NodeType.BUG);
        // A null or empty bug selection shows a hint instead of the dialog.
        if (collection == null || collection.size() <= 0)
            JOptionPane
                    .showMessageDialog(bugEye,
                            "Please select items and/or versions to create summary for");
        else
            (new ReleaseNotesDialog(collection)).setVisible(true);
    }

    ReleaseNotesAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
