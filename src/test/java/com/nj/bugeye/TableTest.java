/*
 * Drives the running BugEye through its tree table by sending it mouse events, cell edits, drops
 * and dialog answers, then checks the bug items, plan nodes and settings left behind. start()
 * loads the fixture app once, turns wiki scanning on, reloads, and expands every row. The tests
 * run in @Order and share one model, so each builds on what the last left: bug 1 is rejected in
 * test 3, the group made in test 5 is renamed there and moved in tests 6 and 7. The click, drop
 * and answer helpers stand in for the user, while the last two tests build their own
 * DependencyTreeModel from issue() to check derived states and sorting.
 */
package com.nj.bugeye;

import static com.nj.bugeye.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Desktop;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.julian.JulianDate;
import app.model.BugStatus;
import app.model.Component;
import app.model.GroupName;
import app.model.IssueChange;
import app.model.Resolution;
import app.model.Severity;
import app.model.User;
import app.model.Version;
import app.model2.BugColumn;
import app.model2.DependencyTreeModel;
import app.model2.NodeType;
import app.model2.PlanNode;
import app.model2.Status;
import app.model2.VersionState;
import app.sync.BugStorage;
import app.ui.ConfigurableTreeTable;
import app.ui.Settings;

/**
 * Jobs in the tree table: the Action column's buttons, cell editing, drag and drop, the double
 * click on a bug and the Wiki column; then the plan rules they rest on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TableTest
{
	static BugEye eye;
	static ConfigurableTreeTable table;

	@BeforeAll
	static void start() throws Exception
	{
		eye = Fixture.start();
		table = BugEye.getBugTable(eye);
		// The wiki pages are scanned on load: the setting on, then Reload, as a user would.
		Settings.setString("WIKI.ScanPages", "true");
		// The old root is kept so the wait below can tell the reloaded tree from the one loaded
		// before the setting was on; without it the condition could pass at once on the old tree.
		PlanNode first = root(eye);
		press(eye, "Reload");
		waitFor(() -> root(eye) != first && root(eye).getChildCount() > 0);
		// Rows must exist for every node, because getRowForPath and getCellRect in the helpers
		// find nothing for collapsed nodes.
		expandAll(eye);
	}

	@Test
	@Order(1)
	void wikiColumnShowsTheScannedPagesAndAClickCreatesOne()
	{
		edt(() -> {
			// A hidden column has no view index, so column(BugColumn.Wiki) would give -1 without
			// this.
			table.getColumnExt(BugColumn.Wiki.name()).setVisible(true);
			return null;
		});
		assertInstanceOf(WikiLinkEditor.class, edt(() -> table.getCellRenderer(0, column(BugColumn.Wiki))));
		// Lists the ids from 1 to 5 whose item already has a wiki link after the scan; only 1 and
		// 3 do, which leaves bug 2 free for the click that creates a page.
		assertEquals("1,3", edt(() -> String.join(",",
			IntStream.rangeClosed(1, 5).filter(id -> node(eye, id).getItem().getWikiLink() != null).mapToObj(String::valueOf).toList())));
		PlanNode bug = node(eye, 2);
		// A single click in the middle of bug 2's Wiki cell.
		click(bug, BugColumn.Wiki, 0.5, 1);
		waitFor(() -> bug.getItem().getWikiLink() != null);
		assertEquals("index.php?title=CASE-2", edt(bug.getItem()::getWikiLink));
	}

	@Test
	@Order(2)
	void actionButtonsTakeANewBugFromEstimateToClosed()
	{
		select(eye, 2);
		PlanNode bug = newBug(eye, "Export to CSV", "Needed for the reports.");
		assertEquals(Status.NEW, edt(bug::getIssueStatus));
		// Estimate asks for the time left, up to the last pixel of a cell of odd width.
		edt(() -> {
			// Pins the Action column to 81 pixels; doLayout applies the width before getCellRect
			// is read in click.
			org.jdesktop.swingx.table.TableColumnExt action = table.getColumnExt(BugColumn.Action.name());
			action.setMinWidth(81);
			action.setMaxWidth(81);
			table.doLayout();
			return null;
		});
		// With width 81, 81 * (80.5 / 81) = 80.5 truncates to 80, the last pixel of a cell
		// spanning 0 to 80, so the estimate button must reach the cell's right edge.
		click(bug, BugColumn.Action, 80.5 / 81, 1);
		// 5 hours estimated, and -1 leaves the cause list alone.
		answer(5d, -1);
		waitFor(() -> bug.getIssueStatus() == Status.ESTIMATED);
		// Start plans it for the logged-in user, without a dialog.
		click(bug, BugColumn.Action, 0.75, 1);
		waitFor(() -> bug.getIssueStatus() == Status.ASSIGNED);
		assertEquals("dev@example.com", edt(() -> bug.getItem().getAssignee().getName()));
		// Resolve asks for the time spent.
		click(bug, BugColumn.Action, 0.75, 1);
		answer(2d, -1);
		waitFor(() -> bug.getIssueStatus() == Status.RESOLVED);
		click(bug, BugColumn.Action, 0.75, 1);
		waitFor(() -> bug.getIssueStatus() == Status.VERIFIED);
		click(bug, BugColumn.Action, 0.75, 1);
		waitFor(() -> bug.getIssueStatus() == Status.CLOSED);
		IssueChange done = bug.getItem();
		// The 5 hours estimated and 2 spent survive the close, and nothing is left.
		assertEquals("CLOSED FIXED 5.0 2.0 0.0", edt(() -> done.getState() + " " + done.getResolution() + " " + done.getEstimate() + " "
			+ done.getTimeSpent() + " " + done.getTimeLeft()));
	}

	@Test
	@Order(3)
	void rejectCloseAndReopenButtons()
	{
		PlanNode bug = node(eye, 1);
		// The left quarter of an assigned bug's Action cell opens the Time Estimate dialog for
		// rejecting it.
		click(bug, BugColumn.Action, 0.25, 1);
		Window reject = dialog("Time Estimate");
		press(reject, "Cancel");
		waitFor(() -> !reject.isShowing());
		assertEquals(Status.ASSIGNED, edt(bug::getIssueStatus), "a cancelled dialog changes nothing");
		click(bug, BugColumn.Action, 0.25, 1);
		// Cause index 1 is chosen, and the check below ties it to WONTFIX.
		answer(1d, 1);
		waitFor(() -> bug.getIssueStatus() == Status.REJECTED);
		assertEquals(Resolution.WONTFIX, edt(bug.getItem()::getResolution));
		// A rejected bug closes without being verified.
		click(bug, BugColumn.Action, 0.75, 1);
		waitFor(() -> bug.getIssueStatus() == Status.CLOSED);
		// A closed bug has only the Reopen button, which asks for the time left.
		PlanNode closed = node(eye, 4);
		click(closed, BugColumn.Action, 0.75, 1);
		answer(3d, -1);
		waitFor(() -> closed.getIssueStatus() == Status.ESTIMATED);
		IssueChange reopened = closed.getItem();
		// The two spaces come from an empty resolution after the reopen.
		assertEquals("REOPENED  3.0", edt(() -> reopened.getState() + " " + reopened.getResolution() + " " + reopened.getTimeLeft()));
	}

	@Test
	@Order(4)
	void summaryAndComponentCellsEditTheBug()
	{
		PlanNode bug = node(eye, 3);
		// The row is reused for the Component edit too; the summary edit changes no rows.
		int row = row(eye, bug);
		JTextField summary = edt(() -> {
			assertTrue(table.editCellAt(row, column(BugColumn.Summary)));
			return (JTextField) table.getEditorComponent();
		});
		edt(() -> {
			summary.setText("Faster loading of huge projects");
			// Fires the field's action, as pressing Enter would, to commit the edit to the bug.
			summary.postActionEvent();
			return null;
		});
		assertEquals("Faster loading of huge projects", edt(bug.getItem()::getSummary));
		// The root's first child is a version node, whose row is used to show that only bugs are
		// editable.
		int version = edt(() -> table.getRowForPath(root(eye).getChild(0).getPath()));
		assertFalse(edt(() -> table.editCellAt(version, column(BugColumn.Summary))), "a version's summary is not editable");
		// The Component column is shown through the column control; its editor is a combo of the
		// product's components.
		edt(() -> {
			table.getColumnExt(BugColumn.Component.name()).setVisible(true);
			return null;
		});
		JComboBox<?> components = edt(() -> {
			assertTrue(table.editCellAt(row, column(BugColumn.Component)));
			return (JComboBox<?>) table.getEditorComponent();
		});
		edt(() -> {
			// Exactly two components are offered; the loop picks UI whatever its index.
			assertEquals(2, components.getItemCount());
			for (int i = 0; i < 2; i++)
				if (components.getItemAt(i).toString().equals("UI"))
					components.setSelectedIndex(i);
			return null;
		});
		// Choosing an item ends the edit on its own, so the test waits for that before reading the
		// bug.
		waitFor(() -> !table.isEditing());
		assertEquals("UI", edt(() -> bug.getItem().getComponent().getValue()));
		assertEquals("UI", edt(() -> table.getValueAt(row, column(BugColumn.Component)).toString()));
	}

	@Test
	@Order(5)
	void groupNameCellRenamesTheGroupAndItsBugs()
	{
		// Only bug 5 is selected, so New Group... puts just that bug under the new group.
		clearSelection(eye);
		select(eye, 5);
		popup(eye, "New Group...");
		Fixture.answer("Input", "Reports");
		// The group exists once bug 5's parent node has type GROUP.
		waitFor(() -> node(eye, 5).getParent().getType() == NodeType.GROUP);
		expandAll(eye);
		PlanNode group = node(eye, 5).getParent();
		int row = edt(() -> table.getRowForPath(group.getPath()));
		JTextField name = edt(() -> {
			// The group's name is edited in the Structure column.
			assertTrue(table.editCellAt(row, column(BugColumn.Structure)));
			return (JTextField) table.getEditorComponent();
		});
		edt(() -> {
			name.setText("Charts");
			name.postActionEvent();
			return null;
		});
		assertEquals("Charts", edt(group::getName));
		// The rename reaches the group field of the bug under it as well.
		assertEquals("Charts", edt(() -> node(eye, 5).getItem().getGroup().getValue()));
	}

	@Test
	@Order(6)
	void droppedBugsTakeTheVersionAndGroupOfTheirNewPlace()
	{
		// Into the expanded group, at its top: version 2.0, group Charts, and the first rank.
		PlanNode bug = node(eye, 2);
		PlanNode group = node(eye, 5).getParent();
		// drop aims at the lower half of the group's row, which puts the bug inside it at the top.
		drop(bug, edt(() -> table.getRowForPath(group.getPath())));
		assertSame(group, edt(bug::getParent));
		assertEquals("2.0 Charts", edt(() -> bug.getItem().getTarget() + " " + bug.getItem().getGroup()));
		// Bug 2 takes rank 0 and pushes bug 5 down to rank 1.
		assertEquals("0 1", edt(() -> bug.getItem().getPriority() + " " + node(eye, 5).getItem().getPriority()));
		// Below a bug of a version: into that version, out of any group.
		drop(bug, row(eye, node(eye, 4)));
		assertEquals("1.0", edt(() -> bug.getParent().getName()));
		// An empty group prints as nothing, hence the trailing space.
		assertEquals("1.0 ", edt(() -> bug.getItem().getTarget() + " " + bug.getItem().getGroup()));
	}

	@Test
	@Order(7)
	void droppedGroupsTakeTheirBugsToTheNewVersion()
	{
		PlanNode group = node(eye, 5).getParent();
		// The second version, 1.1 by the check below.
		PlanNode version = root(eye).getChild(1);
		drop(group, edt(() -> table.getRowForPath(version.getPath())));
		assertSame(version, edt(group::getParent));
		assertEquals("1.1 Charts", edt(() -> node(eye, 5).getItem().getTarget() + " " + node(eye, 5).getItem().getGroup()));
		// A group dropped into a group (here into itself) is refused with a message.
		later(() -> drop(group, table.getRowForPath(group.getPath())));
		press(dialog("Message"), "OK");
		assertSame(version, edt(group::getParent));
	}

	@Test
	@Order(8)
	void doubleClickOnABugOpensItsPage()
	{
		// Without a browser, the attempt shows as openUrl's error trace.
		Assumptions.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		PrintStream err = System.err;
		ByteArrayOutputStream traces = new ByteArrayOutputStream();
		// Text printed to this stream reaches the overridden write, which copies the bytes both to
		// traces and to the real System.err.
		System.setErr(new PrintStream(OutputStream.nullOutputStream())
		{
			@Override
			public void write(byte[] b, int off, int len)
			{
				traces.write(b, off, len);
				err.write(b, off, len);
			}
		});
		try
		{
			clearSelection(eye);
			// A double click on the AssignedTo cell, then one near the right end of the Structure
			// cell.
			click(node(eye, 3), BugColumn.AssignedTo, 0.5, 2);
			click(node(eye, 3), BugColumn.Structure, 0.9, 2);
			waitFor(() -> traces.toString().contains("TreeMouseListener.mouseClicked"));
			// Splitting on the marker and subtracting 1 counts its occurrences: one openUrl trace,
			// from the Structure click alone.
			assertEquals(1, traces.toString().split("PersistentFrame.openUrl").length - 1, "only the first column opens the page");
		}
		finally
		{
			// Restores the real stream even when an assertion fails.
			System.setErr(err);
		}
	}

	@Test
	@Order(9)
	void groupsAndVersionsDeriveTheirStateAndOpenVersionsAreProjectedInTurn()
	{
		DependencyTreeModel model = edt(() -> {
			DependencyTreeModel m = new DependencyTreeModel();
			// 1.0 holds only closed bugs, 1.1 a mix of finished and open ones, 2.0 only open ones.
			m.buildTree(List.of(issue(11, "1.0", "a", BugStatus.CLOSED, Resolution.FIXED, 0),
				issue(12, "1.1", "b", BugStatus.VERIFIED, Resolution.FIXED, 0), issue(13, "1.1", "b", BugStatus.RESOLVED, Resolution.FIXED, 0),
				issue(14, "1.1", "c", BugStatus.CLOSED, Resolution.FIXED, 0), issue(15, "1.1", "c", BugStatus.RESOLVED, Resolution.WONTFIX, 0),
				issue(16, "1.1", "d", BugStatus.RESOLVED, Resolution.FIXED, 0), issue(17, "1.1", "d", BugStatus.ASSIGNED, Resolution.NONE, 3),
				issue(18, "2.0", "e", BugStatus.ASSIGNED, Resolution.NONE, 2), issue(19, "2.0", "e", BugStatus.REOPENED, Resolution.NONE, 1)));
			return m;
		});
		PlanNode root = (PlanNode) model.getRoot();
		// A group has the least advanced state of its bugs, and the lowest rank of the open ones.
		assertEquals("a:CLOSED/0 b:RESOLVED/0 c:VERIFIED/0 d:ASSIGNED/3 e:ESTIMATED/1", edt(() -> groups(root)));
		assertEquals(VersionState.RELEASED, edt(() -> root.getChild(0).getReleaseStatus()));
		assertEquals(VersionState.CURRENT, edt(() -> root.getChild(1).getReleaseStatus()));
		assertEquals(VersionState.FUTURE, edt(() -> root.getChild(2).getReleaseStatus()));
		// 1 hour left in 1.1, then 2 more in 2.0, at the model's hours a day.
		double now = JulianDate.nowJulianDay();
		// Only bug 17 is open in 1.1, with 1 hour; 2.0 adds bugs 18 and 19, so 3 hours in all.
		// Each total is divided by the velocity in hours a day and checked to 0.01 day.
		assertEquals(now + 1 / model.getVelocity(), edt(() -> root.getChild(1).getReleaseDate().getJulianDay()), 0.01);
		assertEquals(now + 3 / model.getVelocity(), edt(() -> root.getChild(2).getReleaseDate().getJulianDay()), 0.01);
	}

	@Test
	@Order(10)
	void versionsSortByNumberAndOpenBugsComeFirstByRank()
	{
		PlanNode root = edt(() -> {
			DependencyTreeModel m = new DependencyTreeModel();
			m.buildTree(List.of(issue(21, "1.10", "", BugStatus.RESOLVED, Resolution.FIXED, 0),
				issue(22, "1.10", "", BugStatus.NEW, Resolution.NONE, 4), issue(23, "1.10", "", BugStatus.ASSIGNED, Resolution.NONE, 2),
				issue(24, "1.9", "", BugStatus.NEW, Resolution.NONE, 0), issue(25, "1.9.1", "", BugStatus.NEW, Resolution.NONE, 0),
				issue(26, "2.0", "", BugStatus.NEW, Resolution.NONE, 0)));
			return (PlanNode) m.getRoot();
		});
		// Versions sort part by part as numbers, so 1.10 comes after 1.9.1, whereas plain string
		// order would put it before 1.9.
		assertEquals("1.9 1.9.1 1.10 2.0", edt(() -> String.join(" ", root.getChildren().stream().map(PlanNode::getName).toList())));
		// Child 2 is version 1.10: open 23 (rank 2) and 22 (rank 4) come first, and resolved 21
		// goes last despite its rank of 0.
		assertEquals("23 22 21", edt(() -> String.join(" ", root.getChild(2).getChildren().stream().map(PlanNode::getName).toList())));
	}

	/** The view column of a column. */
	private static int column(BugColumn c)
	{
		// Takes the enum ordinal as the model column index.
		return edt(() -> table.convertColumnIndexToView(c.ordinal()));
	}

	/** Moves the mouse onto a bug's cell, at a share of its width, and clicks there. */
	private static void click(PlanNode node, BugColumn c, double at, int clicks)
	{
		later(() -> {
			// The row is looked up when the event runs, by the bug's item, so it still finds the
			// bug after earlier moves.
			int row = table.getRowForPath(BugEye.findPath(eye, node.getItem()));
			Rectangle cell = table.getCellRect(row, table.convertColumnIndexToView(c.ordinal()), false);
			// x is cell.x plus the share of the width, truncated to an int; y is the vertical
			// middle of the cell.
			Point p = new Point(cell.x + (int) (cell.width * at), cell.y + cell.height / 2);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
			// The click count goes up with each round, so the second round of a double click
			// carries count 2.
			for (int n = 1; n <= clicks; n++)
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				{
					// Only the press carries the button-down mask, since the button is up again on
					// release and click.
					int modifiers = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
					table.dispatchEvent(new MouseEvent(table, id, 0, modifiers, p.x, p.y, n, false, MouseEvent.BUTTON1));
				}
		});
	}

	/** Answers the Time Estimate dialog: the hours it asks for, a cause (or -1), a comment, Ok. */
	private static void answer(double hours, int cause)
	{
		Window dialog = dialog("Time Estimate");
		edt(() -> {
			// The first combo takes the hours as text, for example "5.0".
			find(dialog, JComboBox.class, 0).setSelectedItem(String.valueOf(hours));
			find(dialog, JTextArea.class, 0).setText("Done as planned.");
			if (cause >= 0)
				find(dialog, JComboBox.class, 1).setSelectedIndex(cause);
			return null;
		});
		press(dialog, "Ok");
		waitFor(() -> !dialog.isShowing());
	}

	/**
	 * Drags a node from its row and drops it on the lower half of a row, through the table's drop
	 * target as the mouse would.
	 */
	private static void drop(PlanNode node, int row)
	{
		edt(() -> {
			// Group nodes have no item and are found by their own path; bugs are found through
			// their item.
			int from = table.getRowForPath(node.getItem() == null ? node.getPath() : BugEye.findPath(eye, node.getItem()));
			table.setRowSelectionInterval(from, from);
			// Builds what a drag from the selected row would carry.
			Transferable dragged = ((TreeTransferHandler) table.getTransferHandler()).createTransferable(table);
			Rectangle cell = table.getCellRect(row, 0, false);
			// Three quarters down the row is its lower half, and 5 pixels in keeps the point
			// inside the first column.
			Point p = new Point(cell.x + 5, cell.y + cell.height * 3 / 4);
			DropTarget target = table.getDropTarget();
			// No native drag takes place, so the events get their flavors, and the drop its
			// transferable, from dragged.
			target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), p, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE)
			{
				@Override
				public DataFlavor[] getCurrentDataFlavors()
				{
					return dragged.getTransferDataFlavors();
				}
			});
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), p, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE)
			{
				@Override
				public DataFlavor[] getCurrentDataFlavors()
				{
					return dragged.getTransferDataFlavors();
				}

				@Override
				public Transferable getTransferable()
				{
					return dragged;
				}
			});
			// Moves can add or collapse nodes, so every row is expanded again for the next lookup.
			expandAll(eye);
			return null;
		});
	}

	/** A bug as the server lists it, with 1 hour left when open. */
	private static IssueChange issue(int id, String version, String group, BugStatus state, Resolution resolution, int priority)
	{
		Version target = new Version(version);
		// Finished states have 0 hours left and all others 1, which makes the open hours per
		// version easy to count.
		double left = state.isFinished() ? 0 : 1;
		return new IssueChange(id, BugStorage.getInstance().getCurrentProduct(), new Component("Core"), target, Severity.NORMAL, priority, state,
			resolution, target, "", "", User.EMPTY, User.EMPTY, "Bug " + id, new GroupName(group), left, 0, left);
	}

	/** Every group as name:status/rank; the Action column shows a group's status. */
	private static String groups(PlanNode root)
	{
		// Groups from every version are flattened and sorted, so the string does not depend on
		// tree order.
		return String.join(" ", root.getChildren().stream().flatMap(version -> version.getChildren().stream())
			.map(group -> group.getName() + ":" + group.getIssueStatus() + "/" + group.getPriority()).sorted().toList());
	}
}
