/*
 * Reads doc/help.html, resolved relative to this class's package, and shows it through
 * BugEye.showHtml; any exception from reading or showing becomes a short error dialog.
 */
package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import app.xml.XmlDocumentReader;

class ShowHelpAction extends AbstractAction {
    ShowHelpAction(BugEye bugeye) {
        bugEye = bugeye;
    }

    public final void actionPerformed(ActionEvent actionevent) {
        try {
            String s = XmlDocumentReader
                    .read(getClass().getResourceAsStream("doc/help.html"));
            BugEye.showHtml("Help...", s);
        } catch (Exception exception) {
            JOptionPane.showMessageDialog(bugEye,
                    "Failed to load help document");
        }
    }

    final BugEye bugEye;
}
