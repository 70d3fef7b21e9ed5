/*
 * Plain Swing action bound at construction to one BugEye window; each actionPerformed fetches that
 * window's preferences dialog and makes it visible.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowPreferencesAction extends AbstractAction {

    /**
     * Shows the dialog from BugEye.getPreferencesDialog.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        BugEye.getPreferencesDialog(bugEye).setVisible(true);
    }

    ShowPreferencesAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
