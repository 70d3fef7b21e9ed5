package com.nj.bugeye;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click in the status bar's ID field selects its text, so a new id replaces it.
 */
class IdFieldMouseListener extends MouseAdapter {
    IdFieldMouseListener(BugEye bugeye) {
        bugEye = bugeye;
    }

    @Override
    public final void mouseClicked(MouseEvent mouseevent) {
        BugEye.getIdField(bugEye).selectAll();
    }

    final BugEye bugEye;
}
