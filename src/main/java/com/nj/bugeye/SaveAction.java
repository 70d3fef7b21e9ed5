package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAction extends AbstractAction {

    /**
     * Calls BugEye.startNewProject.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        BugEye.startNewProject(bugEye);
    }

    SaveAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
