/*
 * Shortcut action built from icon, text and key code, whose perform hands the BugEye window fixed
 * at construction to the static BugEye.addGroup.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class NewGroupAction extends ShortcutAction {

    /**
     * Adds a group through BugEye.addGroup.
     */
    @Override
    public final void perform() {
        BugEye.addGroup(bugEye);
    }

    NewGroupAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
