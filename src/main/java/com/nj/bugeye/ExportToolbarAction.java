package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.model.Severity;
import app.ui.ShortcutAction;

class ExportToolbarAction extends ShortcutAction {

    /**
     * Applies ENHANCEMENT severity through BugEye.setStatus.
     */
    @Override
    public final void perform() {
        BugEye.setStatus(bugEye, Severity.ENHANCEMENT);
    }

    ExportToolbarAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
