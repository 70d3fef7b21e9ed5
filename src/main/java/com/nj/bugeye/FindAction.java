/*
 * Opens the SwingX find dialog over the bug tree table, searching through the table's own
 * Searchable so that matches are located among its rows.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jdesktop.swingx.search.SearchFactory;

class FindAction extends AbstractAction {

    public final void actionPerformed(ActionEvent actionevent) {
        SearchFactory.getInstance().showFindDialog(
                BugEye.getBugTable(bugEye),
                BugEye.getBugTable(bugEye).getSearchable());
    }

    FindAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    final BugEye bugEye;
}
