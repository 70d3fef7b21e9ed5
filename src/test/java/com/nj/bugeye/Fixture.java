package com.nj.bugeye;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

import app.model2.PlanNode;
import app.model2.VersionState;
import app.ui.Settings;
import app.xml.XmlDocumentReader;

/**
 * Starts the Bugzilla stand-in (stubs/BugzillaStub.java) on a free port and the program against
 * it, and plays the user's part: finds the showing windows, fills fields and presses buttons.
 */
final class Fixture
{
	static int port;

	private Fixture()
	{
	}

	/** Starts the stand-in with the seed data and returns its port. */
	static int startStub() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process stub = new ProcessBuilder(java, "stubs/BugzillaStub.java", "0", "stubs/bugzilla-data.txt").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
		for (String line; (line = out.readLine()) != null;)
			if (line.startsWith("listening on 127.0.0.1:"))
			{
				port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
				Thread drain = new Thread(() -> out.lines().forEach(l -> {}));
				drain.setDaemon(true);
				drain.start();
				return port;
			}
		throw new IllegalStateException("the stand-in did not start");
	}

	static String url()
	{
		return "http://127.0.0.1:" + port + "/";
	}

	/** The settings a user would have for the stand-in, in a fresh settings file. */
	static void settings()
	{
		Locale.setDefault(Locale.ENGLISH);
		Settings.init("nj", "BugEye");
		Settings.getSettingsFile().delete();
		Settings.init("nj", "BugEye");
		Settings.setString("Storage.URL", url());
		Settings.setString("Storage.UID", "dev@example.com");
		Settings.setString("Storage.PWD", "secret");
		Settings.setString("BugFilter.Product", "Demo");
		Settings.setString("BugFilter.IncludeClosed", "true");
		Settings.setString("Team.Settings", "stubs/bugeyeteams.xml");
		Settings.setString("ZILLA.GroupField", "cf_group");
		Settings.setString("WIKI.URL", url() + "wiki/");
	}

	/**
	 * Starts the stand-in and the program as main does, confirms the Connect and Load Project
	 * dialogs, and returns once the product's bugs fill the tree.
	 */
	static BugEye start() throws Exception
	{
		startStub();
		settings();
		Thread main = new Thread(BugEye::new, "main");
		main.setDaemon(true);
		main.start();
		press(dialog("Connect"), "Ok");
		press(dialog("Load Project"), "Ok");
		BugEye eye = (BugEye) window(w -> w instanceof BugEye);
		// The bugs load on a worker thread, which ends by expanding the current version.
		waitFor(() -> root(eye) != null && root(eye).getChildren().stream().anyMatch(v -> v.getReleaseStatus() == VersionState.CURRENT && BugEye.getBugTable(eye).isExpanded(new TreePath(new Object[] { root(eye), v }))));
		expandAll(eye);
		return eye;
	}

	/** Reads a page of the stand-in, e.g. what it stored for a bug. */
	static String get(String page) throws Exception
	{
		return XmlDocumentReader.read(new URL(url() + page).openStream());
	}

	/** The stand-in's bug list entry of one bug. */
	static String bug(int id) throws Exception
	{
		return get("buglist.cgi?ctype=rdf&columnlist=all&product=Demo&bug_id=" + id);
	}

	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!edt(condition::getAsBoolean))
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			pause(50);
		}
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Runs on the event thread and returns the result. */
	static <T> T edt(Callable<T> job)
	{
		if (SwingUtilities.isEventDispatchThread())
			try
			{
				return job.call();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					result.set(job.call());
				}
				catch (Exception e)
				{
					error.set(e);
				}
			});
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		if (error.get() != null)
			throw new IllegalStateException(error.get());
		return result.get();
	}

	/** Runs on the event thread without waiting, as a click does: a modal dialog may follow. */
	static void later(Runnable job)
	{
		SwingUtilities.invokeLater(job);
	}

	/** Waits for a showing window that matches. */
	static Window window(Predicate<Window> match)
	{
		AtomicReference<Window> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && match.test(w))
				{
					found.set(w);
					return true;
				}
			return false;
		});
		return found.get();
	}

	/** Waits for a showing dialog or frame with this title. */
	static Window dialog(String title)
	{
		return window(w -> title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null));
	}

	static boolean showing(String title)
	{
		return edt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
					return true;
			return false;
		});
	}

	/** Every component of this type below the container, in layout order. */
	static <T extends Component> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c instanceof JMenuItem ? new Component[0] : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	static <T extends Component> T find(Container c, Class<T> type, int index)
	{
		return edt(() -> all(c, type).get(index));
	}

	/** Clicks the button with this text or tool tip, as the user would. */
	static void press(Container c, String text)
	{
		AbstractButton button = edt(() -> {
			for (AbstractButton b : all(c, AbstractButton.class))
				if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
					return b;
			throw new AssertionError("no button " + text);
		});
		later(button::doClick);
	}

	/** Answers an input dialog with this text. */
	static void answer(String title, String text)
	{
		Window input = dialog(title);
		edt(() -> {
			find(input, javax.swing.JTextField.class, 0).setText(text);
			return null;
		});
		press(input, "OK");
		waitFor(() -> !input.isShowing());
	}

	/**
	 * Adds a bug before the selected one through the popup's New Bug dialog, and leaves the
	 * summary cell that then opens for editing; returns the new bug's node.
	 */
	static PlanNode newBug(BugEye eye, String summary, String description)
	{
		popup(eye, "New Bug...");
		Window item = dialog("New Bug Report...");
		edt(() -> {
			find(item, javax.swing.JTextField.class, 0).setText(summary);
			find(item, javax.swing.JTextArea.class, 0).setText(description);
			return null;
		});
		press(item, "Ok");
		JXTreeTable table = BugEye.getBugTable(eye);
		waitFor(() -> node(eye, -1) != null && table.isEditing());
		edt(() -> {
			table.getCellEditor().cancelCellEditing();
			return null;
		});
		return node(eye, -1);
	}

	/** Presses Ctrl+key on the bug table, through the bindings of the popup's accelerators. */
	static void shortcut(BugEye eye, int key)
	{
		JComponent table = BugEye.getBugTable(eye);
		Object command = table.getInputMap().get(KeyStroke.getKeyStroke(key, java.awt.event.InputEvent.CTRL_DOWN_MASK));
		Action action = table.getActionMap().get(command);
		later(() -> action.actionPerformed(new java.awt.event.ActionEvent(table, 0, String.valueOf(command))));
	}

	/** Chooses an item of the tree's popup menu (or of its submenus) by its label. */
	static void popup(BugEye eye, String label)
	{
		JMenuItem item = edt(() -> menuItem(BugEye.getBugTable(eye).getComponentPopupMenu().getSubElements(), label));
		later(item::doClick);
	}

	private static JMenuItem menuItem(javax.swing.MenuElement[] elements, String label)
	{
		for (javax.swing.MenuElement e : elements)
		{
			if (e instanceof JMenuItem && label.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			JMenuItem inner = menuItem(e.getSubElements(), label);
			if (inner != null)
				return inner;
		}
		return null;
	}

	static PlanNode root(BugEye eye)
	{
		return (PlanNode) BugEye.getTreeModel(eye).getRoot();
	}

	static void expandAll(BugEye eye)
	{
		edt(() -> {
			BugEye.getBugTable(eye).expandAll();
			return null;
		});
	}

	/** The tree node of a bug. */
	static PlanNode node(BugEye eye, int id)
	{
		return edt(() -> find(root(eye), id));
	}

	private static PlanNode find(PlanNode node, int id)
	{
		if (node.getItem() != null && node.getItem().getId() == id)
			return node;
		for (PlanNode child : node.getChildren())
		{
			PlanNode found = find(child, id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The table row of a bug, once its parent is expanded and the table has caught up. */
	static int row(BugEye eye, PlanNode node)
	{
		JXTreeTable table = BugEye.getBugTable(eye);
		TreePath path = edt(() -> BugEye.findPath(eye, node.getItem()));
		edt(() -> {
			table.expandPath(path.getParentPath());
			return null;
		});
		waitFor(() -> table.getRowForPath(path) >= 0 && table.getRowForPath(path) < table.getRowCount());
		return edt(() -> table.getRowForPath(path));
	}

	/** Selects the rows of these bugs, as a user's clicks would. */
	static void select(BugEye eye, int... ids)
	{
		for (int id : ids)
		{
			int row = row(eye, node(eye, id));
			edt(() -> {
				BugEye.getBugTable(eye).addRowSelectionInterval(row, row);
				return null;
			});
		}
	}

	static void clearSelection(BugEye eye)
	{
		edt(() -> {
			BugEye.getBugTable(eye).clearSelection();
			return null;
		});
	}
}
