package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class NewBugToolbarAction extends ShortcutAction {

    /**
     * Calls BugEye.undoChanges.
     */
    @Override
    public final void perform() {
        bugEye.undoChanges();
    }

    NewBugToolbarAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
