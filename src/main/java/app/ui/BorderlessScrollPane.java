package app.ui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * A scroll pane without the look and feel's border.
 */
public class BorderlessScrollPane extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	public BorderlessScrollPane(final Component view)
	{
		super(view);
		setBorder(BorderFactory.createEmptyBorder());
	}
}
