package app.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Combines icons.
 */
public class IconUtil
{
	/**
	 * An icon that paints the overlay over the base, both at the same origin; a null overlay gives
	 * the base itself.
	 */
	public static Icon overlay(final Icon base, final Icon overlay)
	{
		if (overlay == null)
		{
			return base;
		}
		return new Icon()
		{
			public void paintIcon(final Component c, final Graphics g, final int x, final int y)
			{
				base.paintIcon(c, g, x, y);
				overlay.paintIcon(c, g, x, y);
			}

			public int getIconWidth()
			{
				return base.getIconWidth();
			}

			public int getIconHeight()
			{
				return base.getIconHeight();
			}
		};
	}
}
