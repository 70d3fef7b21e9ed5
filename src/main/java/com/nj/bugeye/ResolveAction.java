/*
 * Shortcut action built from icon, text and key code, whose perform passes the BugEye window
 * stored at construction to the static BugEye.resolveSelected.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class ResolveAction extends ShortcutAction {

    /**
     * Resolves the selected bugs through BugEye.resolveSelected.
     */
    @Override
    public final void perform() {
        BugEye.resolveSelected(bugEye);
    }

    ResolveAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
