/*
 * The constructor passes icon, text and key code to ShortcutAction and keeps the BugEye window
 * that perform hands to the static BugEye.addVersion.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class NewVersionAction extends ShortcutAction {

    /**
     * Adds a version through BugEye.addVersion.
     */
    @Override
    public final void perform() {
        BugEye.addVersion(bugEye);
    }

    NewVersionAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
