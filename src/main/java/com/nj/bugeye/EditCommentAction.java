/*
 * A shortcut action whose perform passes the stored BugEye to the static editComment; the icon,
 * string and number go unchanged to ShortcutAction.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.ui.ShortcutAction;

class EditCommentAction extends ShortcutAction {

    /**
     * Opens the comment editor through BugEye.editComment.
     */
    @Override
    public final void perform() {
        BugEye.editComment(bugEye);
    }

    EditCommentAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
