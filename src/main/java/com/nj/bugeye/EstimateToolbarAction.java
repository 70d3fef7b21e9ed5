package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class EstimateToolbarAction extends ShortcutAction {

    /**
     * Opens the work editor, the same call EstimateEditor makes.
     */
    @Override
    public final void perform() {
        BugEye.editEstimate(bugEye);
    }

    EstimateToolbarAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
