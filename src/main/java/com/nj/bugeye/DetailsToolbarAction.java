package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class DetailsToolbarAction extends ShortcutAction {

    /**
     * Opens time-spent editing through BugEye.editTimeSpent.
     */
    @Override
    public final void perform() {
        BugEye.editTimeSpent(bugEye);
    }

    DetailsToolbarAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
