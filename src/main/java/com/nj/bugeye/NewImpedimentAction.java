/*
 * The constructor hands icon, text and key code to ShortcutAction and keeps the BugEye window,
 * which perform later passes along with BLOCKER to the static BugEye.addBug.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.model.Severity;
import app.ui.ShortcutAction;

class NewImpedimentAction extends ShortcutAction {

    /**
     * Adds a new bug with BLOCKER severity through BugEye.addBug.
     */
    @Override
    public final void perform() {
        BugEye.addBug(bugEye, Severity.BLOCKER);
    }

    NewImpedimentAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
