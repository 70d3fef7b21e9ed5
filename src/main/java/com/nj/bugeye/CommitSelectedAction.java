/*
 * A shortcut action that calls commitSelected directly on the stored instance, not through a
 * static BugEye helper, keeping the given icon, string and number.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class CommitSelectedAction extends ShortcutAction {

    /**
     * Commits the current selection through BugEye.commitSelected.
     */
    @Override
    public final void perform() {
        bugEye.commitSelected();
    }

    CommitSelectedAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
