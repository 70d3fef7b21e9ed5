package app.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel painted with a two-colour gradient: top to bottom for direction 0, left to right
 * otherwise.
 */
public class GradientPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final Color from, to;
	private final int direction;

	public GradientPanel(final Color from, final Color to, final int direction)
	{
		this.from = from;
		this.to = to;
		this.direction = direction;
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		final Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, from, direction == 0 ? 0 : getWidth(), direction == 0 ? getHeight() : 0, to));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}
}
