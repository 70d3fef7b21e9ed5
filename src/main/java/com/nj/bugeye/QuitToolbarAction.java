package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class QuitToolbarAction extends ShortcutAction {

    /**
     * Queues the current selection through BugEye.queueSelected.
     */
    @Override
    public final void perform() {
        bugEye.queueSelected();
    }

    QuitToolbarAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
