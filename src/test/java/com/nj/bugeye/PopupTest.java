/*
 * Checks the popup menu's jobs and their Ctrl shortcuts against one program started once for the
 * class, in their Order: each test works on the bug times, comments, severity, assignee and state
 * the earlier ones left. Actions are triggered through popup, shortcut or synthetic mouse clicks,
 * and the Time Estimate dialogs they open are filled by finding each field beside its label. Test
 * 6 commits bug 5 and reads what the server stored through its bug list and activity pages.
 */
package com.nj.bugeye;

import static com.nj.bugeye.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.model.BugStatus;
import app.model.IssueChange;
import app.model.Resolution;
import app.model.Severity;
import app.model2.BugColumn;
import app.model2.PlanNode;
import app.ui.ConfigurableTreeTable;

/**
 * Jobs of the tree's popup menu and its Ctrl shortcuts: add work, edit comment, resolve, reject,
 * verify, close, reopen, copy to clipboard, severity, assign; and the state rules behind them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PopupTest
{
	/**
	 * Shared by all tests, so the bug times and states each test asserts depend on the tests
	 * before it.
	 */
	static BugEye eye;

	@BeforeAll
	static void start() throws Exception
	{
		eye = Fixture.start();
	}

	@Test
	@Order(1)
	void addWorkFromTheEstimateBarAndCtrlWLogsSpentAndLeftTime()
	{
		IssueChange one = node(eye, 1).getItem();
		IssueChange two = node(eye, 2).getItem();
		selectRow(node(eye, 2));
		// Bug 2's row is selected first, since the dialog works on the selection.
		clickEstimateBar(node(eye, 2));
		Window work = dialog("Time Estimate");
		assertEquals("3.0", text(work, "Time Left"), "the selection's time left");
		choose(work, "Time Left", "lots");
		press(work, "Ok");
		// A non-number in Time Left is refused with a message and the dialog stays open for
		// correction.
		assertEquals("Please enter valid numbers!", message());
		// Spending 1 hour lowers the suggested time left from 3.0 to 2.0.
		choose(work, "Time Spend", 1d);
		assertEquals("2.0", text(work, "Time Left"), "time left follows the time spent");
		choose(work, "Time Left", 1.5);
		press(work, "Ok");
		assertEquals("Comment is required!", message());
		comment(work, "Sharpened the icons");
		ok(work);
		waitFor(() -> two.getTimeLeft() == 1.5);
		assertEquals(1d, two.getTimeSpent());
		// The estimate stays 3 although spent plus left is now 1 + 1.5 = 2.5.
		assertEquals(3d, two.getEstimate());
		assertEquals("Sharpened the icons", two.getComment());
		// On the version row of bugs 1 and 2 (different comments, so no comment row) the hours
		// are split between its bugs.
		selectRow(node(eye, 1).getParent());
		shortcut(eye, KeyEvent.VK_W);
		Window split = dialog("Time Estimate");
		// Bug 2 now has 1.5 hours left, so the version's 7.5 leaves 6 for bug 1.
		assertEquals("7.5", text(split, "Time Left"));
		assertTrue(edt(() -> all(split, JTextArea.class).isEmpty()));
		choose(split, "Time Spend", 2d);
		choose(split, "Time Left", 4d);
		ok(split);
		// 2 hours spent and 4 left are halved: bug 1 goes from 2 to 3 spent, bug 2 from 1 to 2,
		// and each gets 2 hours left.
		assertEquals(3d, edt(one::getTimeSpent), "each of the two bugs gets half");
		assertEquals(2d, one.getTimeLeft());
		assertEquals(2d, two.getTimeSpent());
		assertEquals(2d, two.getTimeLeft());
		// A split booking with no comment keeps bug 2's earlier comment.
		assertEquals("Sharpened the icons", two.getComment());
	}

	@Test
	@Order(2)
	void editCommentSetsTheCommentAndAsksBeforeOverridingDifferentOnes()
	{
		IssueChange two = node(eye, 2).getItem();
		IssueChange three = node(eye, 3).getItem();
		selectRow(node(eye, 3));
		shortcut(eye, KeyEvent.VK_J);
		Window edit = dialog("Time Estimate");
		// Edit Comment opens the same dialog with only the Comment field.
		assertEquals("Comment", edt(() -> String.join(",", all(edit, JLabel.class).stream().map(JLabel::getText).toList())));
		comment(edit, "Cached the lookups");
		ok(edit);
		waitFor(() -> "Cached the lookups".equals(three.getComment()));
		select(eye, 2);
		// Bug 3 is still selected, so bugs 2 and 3 with different comments make the program ask
		// before overriding.
		shortcut(eye, KeyEvent.VK_J);
		press(dialog("Edit Comment"), "OK");
		Window both = dialog("Time Estimate");
		// The comment area shows (...) when the selected comments differ.
		assertEquals("(...)", edt(() -> find(both, JTextArea.class, 0).getText()));
		comment(both, "Reviewed");
		ok(both);
		waitFor(() -> "Reviewed".equals(two.getComment()));
		assertEquals("Reviewed", three.getComment());
	}

	@Test
	@Order(3)
	void copyToClipboardWritesAHeaderAndOneCommaSeparatedLinePerSelectedRow() throws Exception
	{
		edt(() -> {
			// Empties the clipboard so the wait below only ends on the copied text.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
			return null;
		});
		clearSelection(eye);
		select(eye, 3, 5);
		shortcut(eye, KeyEvent.VK_C);
		waitFor(() -> clipboard().startsWith("Structure"));
		List<String> lines = Arrays.asList(clipboard().split("\n"));
		assertEquals("Structure,Summary,Action,AssignedTo,TimeSpend,TimeLeft,TimeEstimate", lines.get(0));
		List<String> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size()))
		{
			// The limit of -1 keeps trailing empty cells, so a row with an empty last column still
			// counts 7 cells.
			String[] cells = line.split(",", -1);
			assertEquals(7, cells.length, line);
			assertEquals("", cells[2] + cells[6], "the renderer columns hold no text");
			// The two renderer columns are dropped before comparing the rows.
			rows.add(String.join(",", cells[0], cells[1], cells[3], cells[4], cells[5]));
		}
		String three = "3,Faster loading of large projects,Dev One,9.50,0.00";
		String five = "5,Report dialog shows wrong totals,Dev One,2.00,2.00";
		// The lines follow the table's row order, so the expected order is taken from the rows of
		// bugs 5 and 3.
		assertEquals(row(eye, node(eye, 5)) < row(eye, node(eye, 3)) ? List.of(five, three) : List.of(three, five), rows);
	}

	@Test
	@Order(4)
	void severitySubmenuSetsEnhancementBlockerAndNormal()
	{
		IssueChange two = node(eye, 2).getItem();
		selectRow(node(eye, 2));
		// The item is found by label in the popup's submenus and clicked later, so each change is
		// awaited.
		popup(eye, "blocker");
		waitFor(() -> two.getSeverity() == Severity.BLOCKER);
		popup(eye, "enhancement");
		waitFor(() -> two.getSeverity() == Severity.ENHANCEMENT);
		popup(eye, "normal");
		waitFor(() -> two.getSeverity() == Severity.NORMAL);
	}

	@Test
	@Order(5)
	void assignToChoosesTheUserThenBooksTheTimes()
	{
		IssueChange two = node(eye, 2).getItem();
		double spent = two.getTimeSpent();
		selectRow(node(eye, 2));
		popup(eye, "Assign To...");
		Window users = dialog("Select User");
		JList list = find(users, JList.class, 0);
		int index = edt(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++)
				if ("Dev One".equals(list.getModel().getElementAt(i)))
					return i;
			throw new AssertionError("Dev One is not listed");
		});
		// A double click in two rounds of press, release and click with click counts 1 then 2,
		// dispatched later since it opens the modal Time Estimate dialog.
		later(() -> {
			Rectangle cell = list.getCellBounds(index, index);
			for (int click = 1; click <= 2; click++)
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 2, click, false, MouseEvent.BUTTON1));
		});
		Window times = dialog("Time Estimate");
		// The user list is closed before the times are asked for.
		assertFalse(users.isShowing());
		choose(times, "Time Spend", 0.5);
		choose(times, "Time Left", 5d);
		comment(times, "Taking it over");
		ok(times);
		// The item holds the user's login, the fixture's Storage.UID, while the AssignedTo column
		// shows the name Dev One.
		waitFor(() -> "dev@example.com".equals(two.getAssignee().getName()));
		assertEquals("Dev One", edt(() -> BugColumn.AssignedTo.getValue(node(eye, 2))));
		assertSame(BugStatus.ASSIGNED, two.getState());
		// Assigning books the extra half hour and makes the state ASSIGNED.
		assertEquals(spent + 0.5, two.getTimeSpent());
		assertEquals(5d, two.getTimeLeft());
	}

	@Test
	@Order(6)
	void resolveVerifyCloseReopenAndRejectMoveTheStateAndCommitStoresIt() throws Exception
	{
		IssueChange five = node(eye, 5).getItem();
		selectRow(node(eye, 5));
		// Ctrl+R resolves as fixed and sets time left to 0, with spent going from 2 to 3.
		shortcut(eye, KeyEvent.VK_R);
		Window resolve = dialog("Time Estimate");
		choose(resolve, "Time Spend", 1d);
		comment(resolve, "Fixed the totals");
		ok(resolve);
		waitFor(() -> five.getState() == BugStatus.RESOLVED);
		assertSame(Resolution.FIXED, five.getResolution());
		assertEquals(3d, five.getTimeSpent());
		assertEquals(0d, five.getTimeLeft());
		// Ctrl+V verifies and Ctrl+Q closes the resolved bug; Ctrl+O reopens it through another
		// Time Estimate dialog.
		shortcut(eye, KeyEvent.VK_V);
		waitFor(() -> five.getState() == BugStatus.VERIFIED);
		shortcut(eye, KeyEvent.VK_Q);
		waitFor(() -> five.getState() == BugStatus.CLOSED);
		shortcut(eye, KeyEvent.VK_O);
		Window reopen = dialog("Time Estimate");
		// Reopening offers 1.0 as time left before it is set to 3.
		assertEquals("1.0", text(reopen, "Time Left"));
		choose(reopen, "Time Left", 3d);
		comment(reopen, "Totals are wrong again");
		ok(reopen);
		waitFor(() -> five.getState() == BugStatus.REOPENED);
		assertSame(Resolution.NONE, five.getResolution());
		assertEquals(3d, five.getTimeLeft());
		// Ctrl+X rejects; the duplicate ID field is enabled only once Duplicate of is the chosen
		// cause.
		shortcut(eye, KeyEvent.VK_X);
		Window reject = dialog("Time Estimate");
		JTextField duplicate = field(reject, "Cause", JTextField.class);
		assertFalse(duplicate.isEnabled());
		edt(() -> {
			field(reject, "Cause", JComboBox.class).setSelectedItem("Duplicate of");
			duplicate.setText("1");
			return null;
		});
		assertTrue(duplicate.isEnabled());
		choose(reject, "Time Spend", 0.5);
		comment(reject, "Same as bug 1");
		ok(reject);
		waitFor(() -> five.getState() == BugStatus.RESOLVED);
		assertSame(Resolution.DUPLICATE, five.getResolution());
		assertEquals(1, five.getDuplicateId());
		// 3 + 0.5 = 3.5 hours spent, and rejecting sets time left to 0 again.
		assertEquals(3.5, five.getTimeSpent());
		assertEquals(0d, five.getTimeLeft());

		press(eye, "Commit");
		Window commit = dialog("Commit Changes");
		// Start runs the commit; a Close button shows it has finished.
		press(commit, "Start");
		waitFor(() -> all(commit, AbstractButton.class).stream().anyMatch(b -> "Close".equals(b.getText())));
		assertFalse(showing("Storage Error"));
		String stored = bug(5);
		assertTrue(stored.contains("<bz:bug_status>RESOLVED</bz:bug_status>"), stored);
		assertTrue(stored.contains("<bz:resolution>DUPLICATE</bz:resolution>"), stored);
		// The server stores times with two decimals.
		assertTrue(stored.contains("<bz:actual_time>3.50</bz:actual_time>"), stored);
		assertTrue(stored.contains("<bz:remaining_time>0.00</bz:remaining_time>"), stored);
		String activity = get("show_activity.cgi?id=5");
		assertTrue(activity.contains("<td>Duplicate Of</td><td></td><td>1</td>"), activity);
		// Hours worked since the last commit: 3.50 − 2.00 = 1.50, the resolve's 1 hour plus the
		// reject's 0.5.
		assertTrue(activity.contains("<td>Hours Worked</td><td></td><td>1.50</td>"), activity);
		press(commit, "Close");
		waitFor(() -> !commit.isShowing());
		// Committing clears the item's changed flag.
		assertFalse(edt(five::isChanged));
	}

	@Test
	@Order(7)
	void verifyMovesOnlyResolvedBugsAndCloseOnlyVerifiedOrRejectedOnes()
	{
		// Bug 1 is assigned, bug 3 resolved as fixed, bug 5 resolved as a duplicate (rejected).
		IssueChange one = node(eye, 1).getItem();
		IssueChange three = node(eye, 3).getItem();
		IssueChange five = node(eye, 5).getItem();
		clearSelection(eye);
		select(eye, 1, 3);
		// Ctrl+Q on assigned bug 1 and resolved but unverified bug 3 changes neither.
		shortcut(eye, KeyEvent.VK_Q);
		assertSame(BugStatus.ASSIGNED, edt(one::getState));
		assertSame(BugStatus.RESOLVED, edt(three::getState), "not verified yet");
		selectRow(node(eye, 1));
		// Ctrl+V leaves an assigned bug unchanged.
		shortcut(eye, KeyEvent.VK_V);
		assertSame(BugStatus.ASSIGNED, edt(one::getState));
		selectRow(node(eye, 5));
		shortcut(eye, KeyEvent.VK_Q);
		assertSame(BugStatus.CLOSED, edt(five::getState), "a rejected bug closes without verification");
	}

	@Test
	@Order(9)
	void estimateBarOfAGroupAsksFirstAndOfAVersionDoesNothing()
	{
		IssueChange three = node(eye, 3).getItem();
		selectRow(node(eye, 3));
		// Creates group Speed around bug 3, which becomes its parent.
		popup(eye, "New Group...");
		Window input = dialog("Input");
		edt(() -> {
			find(input, JTextField.class, 0).setText("Speed");
			return null;
		});
		press(input, "OK");
		waitFor(() -> "Speed".equals(node(eye, 3).getParent().getName()));
		PlanNode group = node(eye, 3).getParent();
		selectRow(group);
		clickEstimateBar(group);
		// The group's estimate bar first asks; No ends there without a Time Estimate dialog.
		press(dialog("Select an Option"), "No");
		waitFor(() -> !showing("Select an Option"));
		assertFalse(showing("Time Estimate"));
		clickEstimateBar(group);
		press(dialog("Select an Option"), "Yes");
		Window work = dialog("Time Estimate");
		choose(work, "Time Spend", 0.5);
		choose(work, "Time Left", 2d);
		comment(work, "Profiled again");
		ok(work);
		// The group's booking lands on bug 3: 9.5 + 0.5 = 10 hours spent and 2 left.
		waitFor(() -> three.getTimeLeft() == 2);
		assertEquals(10d, three.getTimeSpent());
		PlanNode version = group.getParent();
		selectRow(version);
		clickEstimateBar(version);
		// A version's estimate bar opens neither dialog.
		assertFalse(showing("Time Estimate") || showing("Select an Option"));
	}

	private static int rowOf(PlanNode node)
	{
		// Bug rows go through row, which expands the parent and waits for the table; group and
		// version rows are looked up by tree path directly.
		return node.getItem() != null ? row(eye, node) : edt(() -> BugEye.getBugTable(eye).getRowForPath(node.getPath()));
	}

	/** Selects the row of a bug, group or version alone. */
	private static void selectRow(PlanNode node)
	{
		int row = rowOf(node);
		edt(() -> {
			BugEye.getBugTable(eye).setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** Clicks the estimate bar of a row, as the user would. */
	private static void clickEstimateBar(PlanNode node)
	{
		ConfigurableTreeTable table = BugEye.getBugTable(eye);
		int row = rowOf(node);
		later(() -> {
			// The column's model index is mapped to its view index, as the columns can be
			// reordered.
			Rectangle cell = table.getCellRect(row, table.convertColumnIndexToView(BugColumn.TimeEstimate.ordinal()), false);
			for (int type : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				table.dispatchEvent(new MouseEvent(table, type, System.currentTimeMillis(), type == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** The field beside a label of the dialog (or the first of this type inside it). */
	private static <T extends Component> T field(Window dialog, String label, Class<T> type)
	{
		return edt(() -> {
			for (JLabel l : all(dialog, JLabel.class))
				if (label.equals(l.getText()))
				{
					Container pane = l.getParent();
					// The field is taken to be the component right after the label in the label's
					// parent.
					Component next = pane.getComponent(Arrays.asList(pane.getComponents()).indexOf(l) + 1);
					// If that component is a wrapper, its first component of the wanted type is
					// used.
					return type.isInstance(next) ? type.cast(next) : all((Container) next, type).get(0);
				}
			throw new AssertionError("no field " + label);
		});
	}

	private static void choose(Window dialog, String label, Object value)
	{
		edt(() -> {
			field(dialog, label, JComboBox.class).setSelectedItem(value);
			return null;
		});
	}

	private static String text(Window dialog, String label)
	{
		// String.valueOf gives "null" when nothing is selected.
		return edt(() -> String.valueOf(field(dialog, label, JComboBox.class).getSelectedItem()));
	}

	private static void comment(Window dialog, String text)
	{
		edt(() -> {
			field(dialog, "Comment", JTextArea.class).setText(text);
			return null;
		});
	}

	private static void ok(Window dialog)
	{
		press(dialog, "Ok");
		// Waits until the dialog has closed before the test goes on.
		waitFor(() -> !dialog.isShowing());
	}

	/** Reads and confirms the message the dialog shows. */
	private static String message()
	{
		Window message = dialog("Message");
		// All label texts are joined into one message.
		String text = edt(() -> all(message, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null).reduce("", String::concat));
		press(message, "OK");
		waitFor(() -> !message.isShowing());
		return text;
	}

	private static String clipboard()
	{
		try
		{
			return String.valueOf(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		}
		catch (Exception e)
		{
			// An empty clipboard or unreadable content reads as an empty string, so waitFor keeps
			// polling.
			return "";
		}
	}
}
