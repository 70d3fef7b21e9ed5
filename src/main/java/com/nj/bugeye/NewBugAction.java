/*
 * A shortcut action for new bugs: the severity given to the static addBug is always NORMAL, and
 * the icon, string and number go unchanged to ShortcutAction.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.model.Severity;
import app.ui.ShortcutAction;

class NewBugAction extends ShortcutAction {

    /**
     * Adds a new bug with NORMAL severity through BugEye.addBug.
     */
    @Override
    public final void perform() {
        BugEye.addBug(bugEye, Severity.NORMAL);
    }

    NewBugAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
