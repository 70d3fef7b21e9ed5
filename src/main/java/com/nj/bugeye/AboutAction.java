package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AboutAction extends AbstractAction {

    /**
     * Shows the window from the static BugEye.getSplashDialog rather than anything reached through the
     * stored frame.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        BugEye.getSplashDialog().setVisible(true);
    }

    AboutAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
