package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A handler for the Ok action
 * <p>
 */
class DialogOkAction extends AbstractAction
{
	/** The dialog instance */
	final ButtonDialog dialog;

	/**
	 * Instantiates a new dialog ok action
	 */
	DialogOkAction(final ButtonDialog dialog, final String okLabel)
	{
		super(okLabel);
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.
	 * ActionEvent)
	 */
	public final void actionPerformed(final ActionEvent e)
	{
		// When canClose refuses, the dialog stays open and the flag is unchanged. The flag is set
		// before hiding so it can be read once setVisible returns.
		if (this.dialog.canClose())
		{
			ButtonDialog.setConfirmed(this.dialog, true);
			this.dialog.setVisible(false);
		}
	}
}
