/*
 * Shortcut action built from icon, text and key code; perform calls the instance method
 * undoChanges on the BugEye window kept at construction.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class UndoSelectedAction extends ShortcutAction {

    /**
     * Calls BugEye.undoChanges.
     */
    @Override
    public final void perform() {
        bugEye.undoChanges();
    }

    UndoSelectedAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
