package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A handler for the Cancel action: hides the dialog without the ok flag.
 */
class CancelAction extends AbstractAction
{
	/** The dialog instance */
	final ButtonDialog dialog;

	/**
	 * Instantiates a new close action
	 */
	CancelAction(final ButtonDialog dialog, final String label)
	{
		super(label);
		this.dialog = dialog;
	}

	public final void actionPerformed(final ActionEvent e)
	{
		this.dialog.setVisible(false);
	}
}
