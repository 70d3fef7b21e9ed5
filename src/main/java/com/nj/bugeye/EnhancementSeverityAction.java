/*
 * Sets ENHANCEMENT severity by passing the stored BugEye to the static setSeverity; its icon,
 * string and number go unchanged to ShortcutAction.
 */
package com.nj.bugeye;

import javax.swing.ImageIcon;

import app.model.Severity;
import app.ui.ShortcutAction;

class EnhancementSeverityAction extends ShortcutAction {

    /**
     * Applies ENHANCEMENT severity through BugEye.setSeverity.
     */
    @Override
    public final void perform() {
        BugEye.setSeverity(bugEye, Severity.ENHANCEMENT);
    }

    EnhancementSeverityAction(BugEye bugeye, ImageIcon imageicon, String s, int i) {
        super(imageicon, s, i);
        bugEye = bugeye;
    }

    /**
     * The instance passed on each severity call, set once in the constructor.
     */
    final BugEye bugEye;
}
