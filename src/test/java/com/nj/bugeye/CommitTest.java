/*
 * Swing UI tests that drive one BugEye window, started once by Fixture, through committing and the
 * jobs around it. The tests run in @Order and share the window and the server's data, so each
 * builds on the bugs as the earlier tests left them. UI work goes through edt, results are awaited
 * with waitFor, and field, get and options read back what the server stored, so the checks see the
 * server's state, not the local model.
 */
package com.nj.bugeye;

import static com.nj.bugeye.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import org.jdesktop.swingx.JXTree;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.model.IssueChange;
import app.model.ResolutionKind;
import app.model.Severity;
import app.model2.NodeType;
import app.model2.PlanNode;
import app.ui.ConfigurableTreeTable;
import app.ui.Settings;

import com.nj.bugeye.dialogs.NewItemDialog;

/**
 * Jobs that bring changes to the server: the commit dialog, new items, new versions and groups,
 * commit and undo selected, auto commit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommitTest
{
	/**
	 * The window under test, shared by all the tests.
	 */
	static BugEye eye;

	@BeforeAll
	static void start() throws Exception
	{
		eye = Fixture.start();
	}

	@Test
	@Order(1)
	void commitWithNothingChangedSaysSo()
	{
		// With nothing changed, Commit shows a message instead of the commit dialog.
		press(eye, "Commit");
		Window message = dialog("Message");
		assertEquals("No changes to commit!", text(message));
		press(message, "OK");
		waitFor(() -> !message.isShowing());
		assertFalse(showing("Commit Changes"));
	}

	@Test
	@Order(2)
	void commitDialogSendsTheIncludedChangesAndShowsEachResult() throws Exception
	{
		// Three local edits made on the event thread: bug 1 resolved with a comment, bug 2's
		// severity raised, and work logged on bug 5.
		edt(() -> {
			node(eye, 1).resolve(1, "fixed it");
			node(eye, 2).setSeverity(Severity.BLOCKER);
			node(eye, 5).logWork(1, 0.5, "");
			return null;
		});
		press(eye, "Commit");
		Window commit = dialog("Commit Changes");
		JXTree tree = find(commit, JXTree.class, 0);
		// One row for each changed bug.
		waitFor(() -> tree.getRowCount() == 3);
		assertEquals("1:Crash on start #1 & <boom> in \"main\" – café", label(tree, 0).getText());
		// Select all and exclude everything, include bug 1 again through the popup, and bug 5
		// by a double click.
		edt(() -> {
			menu(tree, "Select all").doClick();
			menu(tree, "Exclude selected").doClick();
			tree.setSelectionRow(changeRow(tree, 1));
			menu(tree, "Include selected").doClick();
			tree.setSelectionRow(changeRow(tree, 5));
			// A synthetic event with click count 2, sent while bug 5's row is selected, includes
			// that bug.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return null;
		});
		// Excluded bug 2 shows the disabled box, and included bug 5 shows the plain box until it
		// is sent.
		assertSame(Icons.NODE_BOX_DISABLED_ICON, icon(tree, 2));
		assertSame(Icons.NODE_BOX_ICON, icon(tree, 5));
		press(commit, "Start");
		// The Close button appears once the commit run ends.
		waitFor(() -> button(commit, "Close"));
		assertSame(Icons.NODE_BOX_OK_ICON, icon(tree, 1));
		assertSame(Icons.NODE_BOX_OK_ICON, icon(tree, 5));
		assertSame(Icons.NODE_BOX_DISABLED_ICON, icon(tree, 2));
		// field reads the bug as the server stored it, so these checks see what was actually sent.
		assertEquals("RESOLVED", field(1, "bug_status"));
		assertEquals("FIXED", field(1, "resolution"));
		assertEquals("3.00", field(1, "actual_time"));
		assertEquals("0.00", field(1, "remaining_time"));
		assertTrue(get("show_bug.cgi?id=1").contains("fixed it"));
		assertEquals("1.00", field(5, "remaining_time"));
		assertEquals("2.50", field(5, "actual_time"));
		assertEquals("normal", field(2, "bug_severity"), "the excluded change stays local");
		// Sent bugs become unchanged locally, while excluded bug 2 keeps its change.
		assertFalse(edt(() -> node(eye, 1).isChanged()));
		assertTrue(edt(() -> node(eye, 2).isChanged()));
		press(commit, "Close");
		waitFor(() -> !commit.isShowing());
		// Reverting bug 2 leaves it with no pending change for the later tests.
		edt(() -> {
			node(eye, 2).revert();
			return null;
		});
	}

	@Test
	@Order(3)
	void newEnhancementGoesBeforeTheSelectedBugAndIsCreatedWithItsNewVersionAndComponent() throws Exception
	{
		// With bug 2 as the only selection, shortcut E opens the new enhancement dialog.
		only(2);
		shortcut(eye, KeyEvent.VK_E);
		Window item = dialog("New Enhancement...");
		JComboBox<?> component = find(item, JComboBox.class, 0);
		JComboBox<?> version = find(item, JComboBox.class, 1);
		// The combos list the product's components and versions.
		assertEquals("Core,UI", edt(() -> items(component)));
		assertEquals("1.0,1.1,2.0", edt(() -> items(version)));
		edt(() -> {
			find(item, JTextField.class, 0).setText("Export to CSV");
			find(item, JTextArea.class, 0).setText("Users want a CSV export.");
			// typed as the user does: the editor's text, then Enter
			type(component, "Docs");
			type(version, "3.0");
			return null;
		});
		press(item, "Ok");
		waitFor(() -> !item.isShowing());
		// The new item is inserted just before bug 2 under the same parent, so it sits at bug 2's
		// index minus one.
		PlanNode added = edt(() -> node(eye, 2).getParent().getChild(node(eye, 2).getParent().indexOfChild(node(eye, 2)) - 1));
		assertEquals("Export to CSV", edt(added::getSummaryText));
		assertEquals(Severity.ENHANCEMENT, edt(() -> added.getItem().getSeverity()));
		// Its summary is open for editing.
		ConfigurableTreeTable table = BugEye.getBugTable(eye);
		// The new row is in edit mode on its Summary column; the editing is cancelled so that the
		// table is no longer editing for the steps that follow.
		assertEquals(edt(() -> table.getRowForPath(BugEye.findPath(eye, added.getItem()))) + " Summary Export to CSV", edt(() -> {
			String editing = table.getEditingRow() + " " + table.getColumnName(table.getEditingColumn()) + " " + ((JTextField) table.getEditorComponent()).getText();
			table.editingCanceled(null);
			return editing;
		}));
		press(eye, "Commit");
		Window commit = dialog("Commit Changes");
		JXTree tree = find(commit, JXTree.class, 0);
		waitFor(() -> tree.getRowCount() > 0);
		// A new item has id -1 until it is committed, and its only change line reads Created.
		int row = changeRow(tree, -1);
		assertEquals("-1:Export to CSV", label(tree, row).getText());
		edt(() -> {
			tree.expandRow(row);
			return null;
		});
		assertEquals("Created", label(tree, row + 1).getText());
		press(commit, "Start");
		waitFor(() -> button(commit, "Close"));
		// After the commit, the server's id replaces -1 on the same item.
		int id = edt(() -> added.getItem().getId());
		assertEquals(6, id);
		assertSame(Icons.NODE_BOX_OK_ICON, icon(tree, id));
		assertEquals("Export to CSV", field(id, "short_short_desc"));
		assertEquals("enhancement", field(id, "bug_severity"));
		assertEquals("Docs", field(id, "component"));
		assertEquals("3.0", field(id, "version"));
		assertEquals("1.1", field(id, "target_milestone"));
		assertTrue(get("show_bug.cgi?id=" + id).contains("Users want a CSV export."));
		// editcomponents, editversions and editmilestones made them on the server first
		assertTrue(options("component").contains("\"Docs\""));
		assertTrue(options("version").contains("\"3.0\""));
		assertTrue(options("target_milestone").contains("\"3.0\""));
		press(commit, "Close");
		waitFor(() -> !commit.isShowing());
	}

	@Test
	@Order(4)
	void newVersionGoesInVersionOrderAndNewGroupTakesTheSelectedBug()
	{
		// Shortcut L asks for a version name; 1.5 lands between 1.1 and 2.0, so the top-level
		// nodes stay in version order.
		shortcut(eye, KeyEvent.VK_L);
		answer("Input", "1.5");
		assertEquals("1.0,1.1,1.5,2.0", edt(() -> String.join(",", root(eye).getChildren().stream().map(PlanNode::getName).toList())));
		PlanNode bug = node(eye, 5);
		PlanNode version = edt(bug::getParent);
		// Bug 5's index is saved to check that the group takes its place.
		int index = edt(() -> version.indexOfChild(bug));
		only(5);
		// Shortcut G asks for a group name and moves the selected bug into the new group.
		shortcut(eye, KeyEvent.VK_G);
		answer("Input", "Reports");
		PlanNode group = edt(bug::getParent);
		assertEquals(NodeType.GROUP, group.getType());
		assertEquals("Reports", edt(group::getName));
		assertSame(group, edt(() -> version.getChild(index)), "placed where the bug was");
		assertEquals("Reports", edt(() -> bug.getItem().getGroup().getValue()));
		assertSame(version, edt(() -> node(eye, 3).getParent()), "the unselected bug stays");
	}

	@Test
	@Order(5)
	void commitSelectedSendsOnlyTheSelectedBugs() throws Exception
	{
		// Bug 3 is verified and bug 4 changed, but only bug 3 is selected, so shortcut Y sends bug
		// 3 alone.
		edt(() -> {
			node(eye, 3).verify();
			node(eye, 4).setSeverity(Severity.BLOCKER);
			return null;
		});
		only(3);
		shortcut(eye, KeyEvent.VK_Y);
		waitFor(() -> !node(eye, 3).isChanged());
		assertEquals("VERIFIED", field(3, "bug_status"));
		assertEquals("normal", field(4, "bug_severity"));
		// Bug 4 stays changed for the undo test that follows.
		assertTrue(edt(() -> node(eye, 4).isChanged()));
	}

	@Test
	@Order(6)
	void undoSelectedRevertsEditsAndRemovesNewItemsOnceConfirmed()
	{
		only(2);
		// The popup item opens a NewItemDialog, and the item it creates gets BLOCKER severity.
		popup(eye, "New Impediment...");
		Window item = window(w -> w instanceof NewItemDialog);
		edt(() -> {
			find(item, JTextField.class, 0).setText("Login blocked");
			find(item, JTextArea.class, 0).setText("Nobody can log in.");
			return null;
		});
		press(item, "Ok");
		waitFor(() -> !item.isShowing());
		ConfigurableTreeTable table = BugEye.getBugTable(eye);
		// The dialog hides before its caller inserts, selects and starts editing the new item.
		waitFor(table::isEditing);
		PlanNode added = edt(() -> {
			table.editingCanceled(null);
			return (PlanNode) table.getNodeForRow(table.getSelectedRow());
		});
		assertEquals(Severity.BLOCKER, edt(() -> added.getItem().getSeverity()));
		PlanNode parent = edt(added::getParent);
		// select adds bug 4 to the selection that holds the new item, so the undo covers both.
		select(eye, 4);
		int rows = edt(table::getRowCount);
		// Cancel on the confirmation leaves both untouched; OK removes the new item, one table row
		// fewer, and reverts bug 4's severity.
		shortcut(eye, KeyEvent.VK_Z);
		press(dialog("Undo Changes..."), "Cancel");
		waitFor(() -> !showing("Undo Changes..."));
		assertTrue(edt(() -> parent.getChildren().contains(added) && node(eye, 4).isChanged()));
		shortcut(eye, KeyEvent.VK_Z);
		press(dialog("Undo Changes..."), "OK");
		waitFor(() -> !parent.getChildren().contains(added));
		assertEquals(rows - 1, edt(table::getRowCount));
		assertEquals(Severity.NORMAL, edt(() -> node(eye, 4).getItem().getSeverity()));
		assertFalse(edt(() -> node(eye, 4).isChanged()));
	}

	@Test
	@Order(7)
	void autoCommitSendsStateChangesAtOnceOrEveryChangeWithAll() throws Exception
	{
		// With STATE, only state changes are sent at once: closing bug 3 with Q is sent, while bug
		// 1's severity change through the popup waits.
		Settings.setString("AutoCommit", "STATE");
		only(1);
		popup(eye, "normal");
		only(3);
		shortcut(eye, KeyEvent.VK_Q);
		waitFor(() -> !node(eye, 3).isChanged());
		assertEquals("CLOSED", field(3, "bug_status"));
		assertEquals("blocker", field(1, "bug_severity"), "no state change: held back");
		assertTrue(edt(() -> node(eye, 1).isChanged()));
		// With ALL, the next severity edit commits bug 2 and also bug 1's pending change.
		Settings.setString("AutoCommit", "ALL");
		only(2);
		popup(eye, "blocker");
		waitFor(() -> !node(eye, 2).isChanged() && !node(eye, 1).isChanged());
		assertEquals("blocker", field(2, "bug_severity"));
		assertEquals("normal", field(1, "bug_severity"));
		// DISABLED is set again so that the later tests commit only when asked.
		Settings.setString("AutoCommit", "DISABLED");
	}

	@Test
	@Order(8)
	void aRejectedChangeShowsTheServerErrorAndFailsItsItem() throws Exception
	{
		edt(() -> {
			// The server answers this reject with an error page, shown in a Storage Error dialog
			// that must be dismissed before the run can end.
			node(eye, 2).reject(0, "", ResolutionKind.DUPLICATE, 2);
			return null;
		});
		press(eye, "Commit");
		Window commit = dialog("Commit Changes");
		JXTree tree = find(commit, JXTree.class, 0);
		waitFor(() -> tree.getRowCount() == 1);
		press(commit, "Start");
		Window error = dialog("Storage Error");
		assertEquals("Duplicate Bug Id Required", text(error));
		press(error, "OK");
		waitFor(() -> button(commit, "Close"));
		// The failed item gets the failed box, the server keeps NEW, and the local change stays.
		assertSame(Icons.NODE_BOX_FAILED_ICON, icon(tree, 2));
		assertEquals("NEW", field(2, "bug_status"));
		assertTrue(edt(() -> node(eye, 2).isChanged()), "kept for another try");
		press(commit, "Close");
		waitFor(() -> !commit.isShowing());
		edt(() -> {
			node(eye, 2).revert();
			return null;
		});
	}

	@Test
	@Order(9)
	void stopEndsTheCommitAfterTheItemInFlight() throws Exception
	{
		edt(() -> {
			node(eye, 4).setSeverity(Severity.BLOCKER);
			node(eye, 5).setSeverity(Severity.BLOCKER);
			return null;
		});
		// The status label hears of bug 4's result before the dialog does: holding the commit there
		// is pressing Stop while bug 4 is on its way.
		CountDownLatch reported = new CountDownLatch(1);
		CountDownLatch stopped = new CountDownLatch(1);
		AtomicReference<Thread> worker = new AtomicReference<>();
		// Runs on the committing thread when the status text reports bug 4 ok; compareAndSet
		// records that thread only once, and the thread then blocks until Stop has been pressed.
		PropertyChangeListener gate = e -> {
			if ("Commiting 4: ok".equals(e.getNewValue()) && worker.compareAndSet(null, Thread.currentThread()))
			{
				reported.countDown();
				await(stopped);
			}
		};
		BugEye.getStatusLabel(eye).addPropertyChangeListener("text", gate);
		press(eye, "Commit");
		Window commit = dialog("Commit Changes");
		JXTree tree = find(commit, JXTree.class, 0);
		waitFor(() -> tree.getRowCount() == 2);
		press(commit, "Start");
		await(reported);
		// Stop is pressed while the worker is held, so bug 5 is never sent.
		press(commit, "Stop");
		waitFor(() -> button(commit, "Close"));
		// Releasing the worker and joining it makes sure it has finished before the icons and the
		// server fields are checked.
		stopped.countDown();
		worker.get().join(15000);
		BugEye.getStatusLabel(eye).removePropertyChangeListener("text", gate);
		assertSame(Icons.NODE_BOX_OK_ICON, icon(tree, 4));
		assertSame(Icons.NODE_BOX_ICON, icon(tree, 5));
		assertEquals("blocker", field(4, "bug_severity"));
		assertEquals("normal", field(5, "bug_severity"), "not sent after Stop");
		assertTrue(edt(() -> node(eye, 5).isChanged()));
		press(commit, "Close");
		waitFor(() -> !commit.isShowing());
	}

	private static void only(int id)
	{
		// Clears first, so exactly one bug is selected.
		clearSelection(eye);
		select(eye, id);
	}

	private static void await(CountDownLatch latch)
	{
		try
		{
			// Fails the test if the latch does not reach zero within 15 seconds.
			assertTrue(latch.await(15, TimeUnit.SECONDS));
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The text of a message dialog. */
	private static String text(Window w)
	{
		// Concatenates the text of every label in the window, skipping labels whose text is null.
		return edt(() -> all(w, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null).reduce("", String::concat));
	}

	private static boolean button(Window w, String text)
	{
		// Runs off the event thread and only checks whether any button has exactly this text.
		return all(w, AbstractButton.class).stream().anyMatch(b -> text.equals(b.getText()));
	}

	private static String items(JComboBox<?> combo)
	{
		StringBuilder names = new StringBuilder();
		// Comma-joined items without a trailing comma.
		for (int i = 0; i < combo.getItemCount(); i++)
			names.append(i == 0 ? "" : ",").append(combo.getItemAt(i));
		return names.toString();
	}

	private static void type(JComboBox<?> combo, String text)
	{
		JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
		editor.setText(text);
		// Posting the editor's action event plays the part of Enter, so the combo takes the typed
		// value.
		editor.postActionEvent();
	}

	/** The options of a select on the stand-in's new bug page. */
	private static String options(String select) throws Exception
	{
		// The non-greedy match takes the first select of that name on the Demo new-bug page, or an
		// empty string if there is none.
		Matcher m = Pattern.compile("<select name=\"" + select + "\">(.*?)</select>").matcher(get("enter_bug.cgi?product=Demo"));
		return m.find() ? m.group(1) : "";
	}

	/** A field of the bug as the stand-in stored it. */
	private static String field(int id, String name) throws Exception
	{
		// Reads the text of the bz-prefixed field from the page bug(id) returns, or null if the
		// field is missing.
		Matcher m = Pattern.compile("<bz:" + name + ">(.*?)</bz:" + name + ">").matcher(bug(id));
		return m.find() ? m.group(1) : null;
	}

	private static JMenuItem menu(JXTree tree, String label)
	{
		// Searches only the top level of the tree's popup menu, casting every element to
		// JMenuItem, and throws if no item matches.
		for (MenuElement e : tree.getComponentPopupMenu().getSubElements())
			if (label.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
		throw new AssertionError("no item " + label);
	}

	/** The commit dialog's row of a bug. */
	private static int changeRow(JXTree tree, int id)
	{
		// Matches rows whose last path element is an IssueChange with this id, so id -1 finds a
		// new item.
		return edt(() -> {
			for (int r = 0; r < tree.getRowCount(); r++)
				if (tree.getPathForRow(r).getLastPathComponent() instanceof IssueChange i && i.getId() == id)
					return r;
			throw new AssertionError("no row for " + id);
		});
	}

	/** The commit dialog's row as its renderer draws it. */
	private static JLabel label(JXTree tree, int row)
	{
		// Asks the renderer for the component it would paint, unselected and without focus, so the
		// icon and text match what the user sees.
		return edt(() -> (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(row).getLastPathComponent(), false, false, false, row, false));
	}

	private static Icon icon(JXTree tree, int id)
	{
		// The icon of that bug's row shows its commit result.
		return label(tree, changeRow(tree, id)).getIcon();
	}
}
