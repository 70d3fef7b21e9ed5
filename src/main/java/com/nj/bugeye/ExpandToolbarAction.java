package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.model.Severity;
import app.ui.ShortcutAction;

class ExpandToolbarAction extends ShortcutAction {

    /**
     * Applies BLOCKER severity through BugEye.setStatus to the current target.
     */
    @Override
    public final void perform() {
        BugEye.setStatus(bugEye, Severity.BLOCKER);
    }

    ExpandToolbarAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
