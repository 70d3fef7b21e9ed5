/*
 * Collects time spent, time left, an optional comment, and optionally a resolution cause with a
 * duplicate id, in a modal dialog that is built and shown from its constructor. Because the dialog
 * is modal, callers read the getters after the constructor returns. The constructor flags decide
 * which rows appear, and the comment row exists only when initialComment is not null. Changing
 * time spent recomputes time left through TimeLeftListener, and changing the cause toggles the
 * duplicate field through CauseListener; both reach the components through the static accessors.
 * canClose validates by calling every getter and reports any exception in a message box.
 */
package com.nj.bugeye.dialogs;

import app.model.ResolutionKind;
import app.ui.ButtonDialog;
import app.ui.TableLayout;

import com.nj.bugeye.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A simple ButtonDialog for getting estimates, comment, and possibly cause and duplicate "token". 
 */
public class TimeEstimateDialog
        extends ButtonDialog {
    /**
     * The time combos are editable, so the selected item may be a preset Double or typed text. The
     * getters parse toString() of either.
     */
    private JComboBox spentCombo;
    private JComboBox leftCombo;
    /**
     * This is set only when the comment area is built, and stays false otherwise.
     */
    private boolean commentRequired;
    private JTextArea commentArea;
    private JComboBox causeCombo;
    private JTextField duplicateField;

    public TimeEstimateDialog(boolean showSpent, boolean showLeft, boolean showCause, boolean commentRequired,
            double defaultSpentHours, double defaultLeftHours, String initialComment) {
        super(Icons.TOOL_TIME_ICON.getImage(), 0);
        setTitle("Time Estimate");
        // These are preset hours for the time-left combo; spend below holds the presets for time
        // spent.
        Double[] left = new Double[] {0d, 0.25, 0.5, 1d, 2d, 3d, 5d, 8d, 13d, 21d, 34d, 55d};
        Double[] spend = new Double[] {0d, 0.25, 0.5, 0.75, 1d, 1.5, 2d, 2.5, 3d, 4d, 5d, 6d, 7d, 8d};
        // The order matters: CauseListener treats index 2 as the duplicate case, and getCause maps
        // indexes onto ResolutionKind.values().
        String[] causes = new String[] {"Invalid", "Won't fix", "Duplicate of", "Works for me"};

        spentCombo = new JComboBox(spend);
        // Each combo is pinned to its preferred height while its width can stretch from 32 to
        // 4096.
        spentCombo.setPreferredSize(new Dimension(300, spentCombo.getPreferredSize().height));
        spentCombo.setMinimumSize(new Dimension(32, spentCombo.getPreferredSize().height));
        spentCombo.setMaximumSize(new Dimension(4096, spentCombo.getPreferredSize().height));
        spentCombo.setEditable(true);
        // An editable combo accepts a string that is not in its list, so a default such as 1.5
        // shows as "1.5".
        spentCombo.setSelectedItem(Double.toString(defaultSpentHours));
        // The listener is added after the default selection, so setting the default does not
        // overwrite the time left.
        spentCombo.addActionListener(new TimeLeftListener(this, defaultLeftHours));

        leftCombo = new JComboBox(left);
        leftCombo.setPreferredSize(new Dimension(300, leftCombo.getPreferredSize().height));
        leftCombo.setMinimumSize(new Dimension(32, leftCombo.getPreferredSize().height));
        leftCombo.setMaximumSize(new Dimension(4096, leftCombo.getPreferredSize().height));
        leftCombo.setEditable(true);
        leftCombo.setSelectedItem(Double.toString(defaultLeftHours));

        causeCombo = new JComboBox(causes);
        causeCombo.addActionListener(new CauseListener(this));

        duplicateField = new JTextField();
        // The field starts disabled to match the initial cause at index 0. CauseListener runs only
        // when the selection changes.
        duplicateField.setEnabled(false);

        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
        // There is one row per enabled section, and the comment row is counted only when
        // initialComment is not null.
        pane.setLayout(new TableLayout((showSpent ? 1 : 0) + (showLeft ? 1 : 0) + (showCause ? 1 : 0)
                + (initialComment == null ? 0 : 1), 2, 4, 4, 0, true, true));
        if ( showSpent ) {
            pane.add(new JLabel("Time Spend", JLabel.RIGHT));
            pane.add(spentCombo);
        }
        if ( showLeft ) {
            pane.add(new JLabel("Time Left", JLabel.RIGHT));
            pane.add(leftCombo);
        }
        if ( showCause ) {
            JPanel causePane = new JPanel();
            causePane.setLayout(new BorderLayout());
            causePane.add(BorderLayout.WEST, causeCombo);
            causePane.add(BorderLayout.CENTER, duplicateField);
            pane.add(new JLabel("Cause", JLabel.RIGHT));
            pane.add(causePane);
            // The combo is pinned to its preferred size so the duplicate field in CENTER takes the
            // remaining width.
            causeCombo.setMinimumSize(new Dimension(causeCombo.getPreferredSize().width, causeCombo
                    .getPreferredSize().height));
            causeCombo.setMaximumSize(new Dimension(causeCombo.getPreferredSize().width, causeCombo
                    .getPreferredSize().height));
            duplicateField
                    .setPreferredSize(new Dimension(300, causeCombo.getPreferredSize().height));
            duplicateField.setMinimumSize(new Dimension(32, causeCombo.getPreferredSize().height));
            duplicateField
                    .setMaximumSize(new Dimension(4096, causeCombo.getPreferredSize().height));
            causePane.setPreferredSize(new Dimension(300, causePane.getPreferredSize().height));
            causePane.setMinimumSize(new Dimension(32, causePane.getPreferredSize().height));
            causePane.setMaximumSize(new Dimension(4096, causePane.getPreferredSize().height));
        }
        if ( initialComment != null ) {
            // commentRequired is set only where commentArea is created, so getComment's required
            // check never reaches a null area.
            this.commentRequired = commentRequired;
            commentArea = new JTextArea();
            // The initial comment already counts as non-blank for
            // the required check.
            commentArea.setText(initialComment);
            commentArea.setLineWrap(true);
            commentArea.setWrapStyleWord(true);
            commentArea.setFont(commentArea.getFont().deriveFont(12f));
            JScrollPane scroll = new JScrollPane(commentArea);
            JLabel label = new JLabel("Comment", JLabel.RIGHT);
            label.setAlignmentY(0);
            pane.add(label);
            pane.add(scroll);
        }

        // The fixed preferred size is set before pack so that pack uses it.
        setPreferredSize(new Dimension(400, 250));

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, pane);
        pack();
        setModal(true);
        // As a modal dialog, this call blocks until the dialog closes.
        setVisible(true);
    }

    @Override
    public final boolean canClose() {
        // Each getter throws on bad input. NumberFormatException, which comes from unparsable
        // hours or duplicate id, is caught first. The required-comment exception from getComment
        // reaches the second handler.
        try {
            getTimeSpent();
            getTimeLeft();
            getComment();
            getDuplicateId();
            return true;
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Please enter valid numbers!");
            return false;
        } catch (RuntimeException re) {
            JOptionPane.showMessageDialog(this, "Comment is required!");
            return false;
        }
    }

    public final double getTimeSpent() {
        String timeSpent = spentCombo.getSelectedItem().toString();
        // Text that is not a number, such as "2,5", throws NumberFormatException.
        return Double.parseDouble(timeSpent);
    }

    public final double getTimeLeft() {
        String timeLeft = leftCombo.getSelectedItem().toString();
        return Double.parseDouble(timeLeft);
    }

    public final String getComment() {
        // Whitespace-only text counts as blank.
        if ( commentRequired && commentArea.getText().trim().equals("") )
            throw new RuntimeException("Comment required!");
        // The result is null when the dialog was built without a comment row.
        return commentArea == null ? null : commentArea.getText();
    }

    public final ResolutionKind getCause() {
        // The combo index picks the enum constant at the same position, so index 2 gives the third
        // ResolutionKind constant.
        return ResolutionKind.values()[causeCombo.getSelectedIndex()];
    }

    public final int getDuplicateId() {
        // The result is -1 while the field is disabled. Otherwise the text is parsed, so "123"
        // gives 123, and blank text throws NumberFormatException, which canClose reports.
        return duplicateField.isEnabled() ? Integer.parseInt(duplicateField.getText()) : -1;
    }

    /**
     * These package-level accessors let the listener classes reach the private components.
     */
    static final JComboBox getSpentCombo(TimeEstimateDialog dialog) {
        return dialog.spentCombo;
    }

    static final JComboBox getLeftCombo(TimeEstimateDialog dialog) {
        return dialog.leftCombo;
    }

    static final JTextField getDuplicateField(TimeEstimateDialog dialog) {
        return dialog.duplicateField;
    }

    static final JComboBox getCauseCombo(TimeEstimateDialog dialog) {
        return dialog.causeCombo;
    }

}
