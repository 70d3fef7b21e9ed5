package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * A base implementation for an action with an optional shortcut key.
 * <p>
 * Automatically assigns the right key shortcuts for FN keys
 */
public class ShortcutAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	private ActionListener listener;

	/**
	 * Instantiates a new shortcut action
	 */
	public ShortcutAction(final ImageIcon icon, final String text, int shortcutKey)
	{
		super(text);

		// -1 means no shortcut, and then no accelerator and no action command are set.
		if (shortcutKey != -1)
		{
			// Ctrl is the default, so VK_S becomes Ctrl+S. Function keys, Delete, Insert and Enter
			// are bound without a modifier.
			int modifier = KeyEvent.CTRL_DOWN_MASK;
			
			switch (shortcutKey)
			{
				case KeyEvent.VK_F1:  case KeyEvent.VK_F2:  case KeyEvent.VK_F3:  case KeyEvent.VK_F4:
				case KeyEvent.VK_F5:  case KeyEvent.VK_F6:  case KeyEvent.VK_F7:  case KeyEvent.VK_F8:
				case KeyEvent.VK_F9: case KeyEvent.VK_F10: case KeyEvent.VK_F11: case KeyEvent.VK_F12:
				case KeyEvent.VK_DELETE: case KeyEvent.VK_INSERT:
				case KeyEvent.VK_ENTER:
					modifier = 0;
					break;
			}

			// Add accelerator key
			this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(shortcutKey, modifier));
			// The label doubles as the action command.
			this.putValue(Action.ACTION_COMMAND_KEY, text);
		}

		// Add the icon
		if (icon != null)
		{
			this.putValue(SMALL_ICON, icon);
		}		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(final ActionEvent e)
	{
		// A listener, when set, replaces perform.
		if (this.listener != null)
		{
			this.listener.actionPerformed(e);
		}
		else
		{
			this.perform();
		}
	}

	/**
	 * Override in sub classes to implement your own action, if needed
	 */
	public void perform()
	{
		// Override in sub classes
	}
}
