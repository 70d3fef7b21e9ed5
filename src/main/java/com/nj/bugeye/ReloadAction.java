/*
 * Reloads the bugs only when BugEye.confirmDiscardChanges returns true, so declining the prompt
 * leaves the loaded data as it is.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction extends AbstractAction {
    ReloadAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        if (BugEye.confirmDiscardChanges(bugEye, "reload?", "Reload?"))
            BugEye.loadBugs(bugEye);
    }

    final BugEye bugEye;
}
