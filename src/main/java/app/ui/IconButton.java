package app.ui;

import java.awt.Color;
import java.awt.event.InputEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * A flat icon button with an optional label and shortcut
 * <p>
 */
public class IconButton extends JButton
{
	/**
	 * Instantiates a new icon button
	 * 
	 * @param action
	 *            the action to perform
	 */
	public IconButton(final ImageIcon icon, final String label,
			final String tooltip, final int mnemonic, final Action action)
	{
		super(icon);
		// Added as a listener only, so the button does not reflect the action's enabled state or
		// name.
		this.addActionListener(action);

		this.setToolTipText(tooltip);

		if (label != null)
		{
			this.setVerticalTextPosition(SwingConstants.BOTTOM);
			this.setHorizontalTextPosition(SwingConstants.CENTER);

			this.setText(label);
		}

		// Not opaque, so the parent background shows through.
		this.setOpaque(false);
		this.setBackground(Color.white);
		this.setRolloverEnabled(true);
		this.setBorder(BorderFactory.createEmptyBorder(9, 9, 7, 7));
		// Not focusable, so clicks leave keyboard focus where it was.
		this.setFocusable(false);

		// -1 and 0 (KeyEvent.VK_UNDEFINED) mean no mnemonic, and bind no shortcut.
		if (mnemonic > 0)
		{
			setMnemonic(mnemonic);
			this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(mnemonic,
							InputEvent.CTRL_MASK), "shortcut"); //$NON-NLS-1$
			this.getActionMap().put("shortcut", action); //$NON-NLS-1$
		}
	}
}
