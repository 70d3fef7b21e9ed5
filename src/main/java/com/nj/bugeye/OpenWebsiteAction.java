/*
 * Opens a fixed web address through BugEye.openUrl when triggered; the stored BugEye is not
 * consulted.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenWebsiteAction extends AbstractAction {
    OpenWebsiteAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        BugEye.openUrl("http://www.vendor.example");
    }

    final BugEye bugEye;
}
