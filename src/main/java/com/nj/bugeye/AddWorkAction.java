/*
 * Runs BugEye.editWork with the stored BugEye when performed; the icon, text and int go unchanged
 * to ShortcutAction.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class AddWorkAction extends ShortcutAction {

    @Override
    public final void perform() {
        BugEye.editWork(bugEye);
    }

    AddWorkAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
