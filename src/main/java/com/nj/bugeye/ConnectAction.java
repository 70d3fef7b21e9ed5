/*
 * A plain Swing action, with no icon or key, that passes the stored BugEye to the static connect.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ConnectAction extends AbstractAction {

    /**
     * Calls BugEye.connect.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        BugEye.connect(bugEye);
    }

    ConnectAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
