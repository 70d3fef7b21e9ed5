/*
 * Enables the duplicate-id text field of a TimeEstimateDialog only while the cause combo's third
 * entry is selected, and disables it for every other choice.
 */
package com.nj.bugeye.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CauseListener implements ActionListener
{
    final TimeEstimateDialog dialog;

    CauseListener(TimeEstimateDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        // the id field is only used for "Duplicate of"
        TimeEstimateDialog.getDuplicateField(dialog).setEnabled(TimeEstimateDialog.getCauseCombo(dialog).getSelectedIndex() == 2);
    }
}
