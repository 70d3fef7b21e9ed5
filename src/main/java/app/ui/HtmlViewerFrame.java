package app.ui;

import javax.swing.JFrame;

class HtmlViewerFrame extends JFrame
{
	HtmlViewerFrame(final String title)
	{
		super(title);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JFrame#setVisible(boolean)
	 */
	@Override
	public final void setVisible(final boolean visible)
	{
		if (visible)
		{
			// Size is stored per title. It is restored on show with a default of 500 by 650 and
			// saved on hide. The window opens centred on the screen.
			this.setSize(Settings.getInt("HTMLViewer." + this.getTitle() + ".Width", 500), Settings.getInt("HTMLViewer." + this.getTitle() + ".Height", 650)); //$NON-NLS-1$
			this.setLocationRelativeTo(null);
		}
		else
		{
			Settings.setInt("HTMLViewer." + this.getTitle() + ".Width", this.getWidth()); //$NON-NLS-1$
			Settings.setInt("HTMLViewer." + this.getTitle() + ".Height", this.getHeight()); //$NON-NLS-1$
		}

		super.setVisible(visible);
	}
}
