/*
 * A plain Swing action, with no icon or key, that passes the stored BugEye to the static
 * commitChanges.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommitAction extends AbstractAction {
    CommitAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    /**
     * Runs commitChanges with both boolean options off.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        BugEye.commitChanges(bugEye, false, false);
    }

    final BugEye bugEye;
}
