package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for dialog to react on the Esc key
 * <p>
 */
class DialogCloseListener implements ActionListener
{
	/** The dialog instance */
	final ButtonDialog dialog;

	/**
	 * Instantiates a new dialog close listener
	 */
	DialogCloseListener(final ButtonDialog dialog)
	{
		super();
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
	 * )
	 */
	public final void actionPerformed(final ActionEvent e)
	{
		// Hides without calling canClose and without setting the confirmed flag, unlike the ok
		// action.
		this.dialog.setVisible(false);
	}
}
