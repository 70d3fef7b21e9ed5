package app.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Flat tabs: the selected tab is white, the others take the pane's background.
 */
public class TabUI extends BasicTabbedPaneUI
{
	@Override
	protected void paintTabBackground(final Graphics g, final int tabPlacement, final int tabIndex, final int x, final int y, final int w, final int h, final boolean isSelected)
	{
		g.setColor(isSelected ? Color.white : this.tabPane.getBackground());
		g.fillRect(x, y, w, h);
	}
}
