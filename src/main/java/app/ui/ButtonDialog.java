package app.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A base implementation for a dialog with customizable button mode, close,
 * cancel and ok handling
 * <p>
 */
public abstract class ButtonDialog extends javax.swing.JDialog
{
	/** Indicates, whether the dialog was closed by the ok action */
	private boolean confirmed;

	/** The content panel. */
	private JPanel contentPanel = new JPanel();

	/** The ok button. */
	private JButton okButton;
	/** The cancel button. */
	private JButton cancelButton;

	/**
	 * Protected empty constructor for derived classes not using the usual
	 * layout (form)
	 */
	protected ButtonDialog()
	{
		// Leaves the content pane as JDialog made it: no content panel layout, no buttons and no
		// Esc binding.
		super();
	}

	/**
	 * Instantiates a new button dialog with default owner
	 */
	public ButtonDialog(final Image imageIcon, final int buttonMode)
	{
		// With a null owner, Swing uses its shared hidden owner frame.
		this(null, imageIcon, buttonMode);
	}

	/**
	 * Instantiates a new button dialog
	 * 
	 * @param owner
	 *            the owner of this window
	 * @param buttonMode
	 *            the customizable button mode 0=ok+cancel, 1=close button only,
	 *            2=no buttons at all (content only), 3=apply button
	 */
	public ButtonDialog(final JFrame owner, final Image imageIcon,
			final int buttonMode)
	{
		super(owner);

		((JPanel) this.getContentPane())
				.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		// These calls go to the content pane directly, bypassing the overrides below that redirect
		// to the content panel.
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(BorderLayout.CENTER, this.contentPanel);

		// Mode 2 adds no button bar and no Esc binding. Any mode other than 0 to 3 gets a single
		// Ok button.
		if (buttonMode != 2)
		{
			final JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

			String okLabel = "Ok"; //$NON-NLS-1$
			if (buttonMode == 1)
			{
				okLabel = "Close"; //$NON-NLS-1$
			}
			if (buttonMode == 3)
			{
				okLabel = "Apply"; //$NON-NLS-1$
			}

			// The ok action hides the dialog only when canClose returns true.
			this.okButton = new JButton(new DialogOkAction(this, okLabel));
			buttonPane.add(this.okButton);

			if (buttonMode == 0)
			{
				this.cancelButton = new JButton(
						new CancelAction(this, "Cancel"));
				buttonPane.add(this.cancelButton);
			}

			// The Esc key closes the window
			final ActionListener closeListener = new DialogCloseListener(this);
			// WHEN_IN_FOCUSED_WINDOW makes Esc work wherever the focus is inside the dialog. It
			// hides without calling canClose.
			final KeyStroke altEnterKey = KeyStroke.getKeyStroke(
					KeyEvent.VK_ESCAPE, 0);

			this.getContentPane().setFocusable(true);
			((JComponent) this.getContentPane()).registerKeyboardAction(
					closeListener, altEnterKey,
					JComponent.WHEN_IN_FOCUSED_WINDOW);

			this.getContentPane().add(BorderLayout.SOUTH, buttonPane);
		}

		// Set the icon image
		this.setIconImage(imageIcon);
	}

	/**
	 * Can close
	 * 
	 * @return true, if we can close
	 */
	abstract public boolean canClose();

	/**
	 * Tells whether the dialog was closed by the ok action. The dialogs that use it show
	 * themselves modally in their constructor, so this is read once they are closed.
	 * 
	 * @return true, if closed by the ok action
	 */
	public final boolean showDialog()
	{
		return this.confirmed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JDialog#setVisible(boolean)
	 */
	@Override
	public void setVisible(final boolean visible)
	{
		// Uses the current size, so the dialog should be packed or sized before it is shown.
		if (visible)
		{
			Point p = null;

			// Position the dialog.
			if (this.getParent() != null && this.getParent().isShowing())
			{
				// Centre of the parent when it is on screen, otherwise centre of the screen.
				p = new Point(this.getParent().getLocationOnScreen().x
						+ this.getParent().getWidth() / 2,
						this.getParent().getLocationOnScreen().y
								+ this.getParent().getHeight() / 2);
			}
			else
			{
				p = GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getCenterPoint();
			}

			final Dimension d = this.getSize();
			p.x -= d.width / 2;
			p.y -= d.height / 2;

			// Make sure the window is completely visible:
			final Rectangle w = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getMaximumWindowBounds();

			// Clamped at the right and bottom edges of the usable screen area, then at the left
			// and top ones, which win for a dialog larger than the screen.
			p.x = Math.min(p.x, w.x + w.width - d.width);
			p.y = Math.min(p.y, w.y + w.height - d.height);
			if (p.x < w.x)
			{
				p.x = w.x;
			}
			if (p.y < w.y)
			{
				p.y = w.y;
			}

			// Set the location:
			this.setLocation(p.x, p.y);
		}

		super.setVisible(visible);
	}

	/**
	 * Sets a new text for the Ok button.
	 * 
	 * @param text
	 *            the text to set
	 */
	@SuppressWarnings("static-method")
	public final void setOkText(final String text)
	{
		// okButton is null in mode 2 and after the protected constructor, so this works only when
		// the dialog has buttons.
		this.okButton.setText(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Container#add(java.awt.Component)
	 */
	@Override
	public final Component add(final Component comp)
	{
		// The content panel is still null while the JDialog constructor runs
		if (this.contentPanel == null)
		{
			super.add(comp);
		}
		else
		{
			// After construction, components go into the content panel, so subclasses fill only
			// the central area above the buttons.
			this.contentPanel.add(comp);
		}

		return comp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Container#add(java.awt.Component, java.lang.Object)
	 */
	@Override
	public final void add(final Component comp, final Object constraints)
	{
		// The content panel is still null while the JDialog constructor runs
		if (this.contentPanel == null)
		{
			super.add(comp, constraints);
		}
		else
		{
			this.contentPanel.add(comp, constraints);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Container#add(java.lang.String, java.awt.Component)
	 */
	@Override
	public final Component add(final String name, final Component comp)
	{
		// The content panel is still null while the JDialog constructor runs
		if (this.contentPanel == null)
		{
			return super.add(name, comp);
		}

		return this.contentPanel.add(name, comp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JDialog#setLayout(java.awt.LayoutManager)
	 */
	@Override
	public final void setLayout(final LayoutManager mgr)
	{
		// The content panel is still null while the JDialog constructor runs
		if (this.contentPanel == null)
		{
			super.setLayout(mgr);
		}
		else
		{
			// Sets the layout of the content panel, not of the content pane that holds the button
			// bar.
			this.contentPanel.setLayout(mgr);
		}
	}

	/**
	 * Sets whether the dialog was closed by the ok action.
	 * 
	 * @param confirmed
	 *            true, if closed by the ok action
	 */
	static final void setConfirmed(final ButtonDialog dialog,
			final boolean confirmed)
	{
		// Set to true by the ok action just before hiding, and nothing shown resets it.
		dialog.confirmed = confirmed;
	}
}
