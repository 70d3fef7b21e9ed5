/*
 * When time spent changes, sets time left to the original estimate minus the hours spent, floored
 * at zero. For example, 5 h left with 2 h spent becomes 3.0.
 */
package com.nj.bugeye.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeLeftListener implements ActionListener
{
    final private double timeLeft;

    final TimeEstimateDialog dialog;

    TimeLeftListener(TimeEstimateDialog dialog, double timeLeft) {
        this.dialog = dialog;
        this.timeLeft = timeLeft;
    }

    public final void actionPerformed(ActionEvent e) {
        double spent = Double.parseDouble(TimeEstimateDialog.getSpentCombo(dialog).getSelectedItem().toString());
        TimeEstimateDialog.getLeftCombo(dialog).setSelectedItem(Double.toString(timeLeft > spent ? timeLeft - spent : 0));
    }
}
