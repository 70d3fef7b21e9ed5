package app.ui;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

/**
 * A main window that keeps its bounds in Settings under its name. Closing it goes through
 * setVisible(false), which subclasses may refuse; hiding stores the bounds, saves the settings and
 * ends the program.
 */
public class PersistentFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	public PersistentFrame(final Image icon, final String title, final String name)
	{
		super(title);
		setName(name);
		setIconImage(icon);
		setBounds(Settings.getInt(name + ".X", 100), Settings.getInt(name + ".Y", 100), Settings.getInt(name + ".Width", 800), Settings.getInt(name + ".Height", 600));
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				setVisible(false);
			}
		});
	}

	@Override
	public void setVisible(final boolean visible)
	{
		if (visible)
		{
			super.setVisible(true);
			return;
		}
		Settings.setInt(getName() + ".X", getX());
		Settings.setInt(getName() + ".Y", getY());
		Settings.setInt(getName() + ".Width", getWidth());
		Settings.setInt(getName() + ".Height", getHeight());
		Settings.save();
		super.setVisible(false);
		System.exit(0);
	}

	/**
	 * Opens the address in the system browser; failures are only printed.
	 */
	public static void openUrl(final String url)
	{
		try
		{
			Desktop.getDesktop().browse(new URI(url));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows an HTML text in its own window, whose links open in the browser.
	 */
	public static void showHtml(final String title, final String html)
	{
		final HtmlViewerFrame frame = new HtmlViewerFrame(title);
		final JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		pane.setCaretPosition(0);
		pane.addHyperlinkListener(new LinkOpener());
		frame.getContentPane().add(new BorderlessScrollPane(pane));
		frame.setVisible(true);
	}
}
