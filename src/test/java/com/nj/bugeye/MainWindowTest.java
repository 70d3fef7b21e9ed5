/*
 * Checks the main window's jobs against one program started once for the class. The tests run in
 * their Order and share its state: test 4 groups and commits bug 2, test 5 reloads the product
 * without closed bugs, test 6 fails a login but keeps the loaded project, and test 7 leaves an
 * uncommitted change before trying to close. Each check reads Swing state through edt, and dialogs
 * are found by title and answered with press.
 */
package com.nj.bugeye;

import static com.nj.bugeye.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXStatusBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.julian.JulianDate;
import app.model2.BugColumn;
import app.model2.NodeType;
import app.model2.PlanNode;
import app.model2.VersionState;
import app.ui.Settings;

/** Jobs of the main window: start, connect, open project, load and reload, the ID field, exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest
{
	/**
	 * Shared by all tests; none restarts the program, so each test sees what the earlier ones
	 * left.
	 */
	static BugEye eye;

	@BeforeAll
	static void start() throws Exception
	{
		eye = Fixture.start();
	}

	@Test
	@Order(1)
	void startShowsToolbarTableAndStatusBarAndHidesTheSplash()
	{
		assertTrue(edt(eye::isShowing));
		for (String button : new String[] { "Connect", "Open Project", "Reload", "Commit", "Search", "Charts", "Notemaker", "Settings" })
			assertTrue(edt(() -> all(eye.getContentPane(), javax.swing.AbstractButton.class).stream().anyMatch(b -> button.equals(b.getText()))), button);
		assertEquals(1, edt(() -> all(eye.getContentPane(), JXStatusBar.class).size()));
		assertFalse(edt(() -> BugEye.getSplashDialog().isShowing()));
		// The toolbar buttons have no mnemonic, so none of them takes Ctrl+S.
		KeyEvent ctrlS = new KeyEvent(eye, KeyEvent.KEY_PRESSED, 0, java.awt.event.InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED);
		// processKeyBindings returns false when no component's bindings consumed the event.
		assertFalse(edt(() -> javax.swing.SwingUtilities.processKeyBindings(ctrlS)));
	}

	@Test
	@Order(2)
	void loadFillsVersionsWithTheirStateAndTheProjectedDateFromTheTeamsFile()
	{
		PlanNode root = root(eye);
		assertEquals("1.0,1.1,2.0", edt(() -> String.join(",", root.getChildren().stream().map(PlanNode::getName).toList())));
		assertEquals(VersionState.RELEASED, edt(() -> root.getChild(0).getReleaseStatus()));
		assertEquals(VersionState.CURRENT, edt(() -> root.getChild(1).getReleaseStatus()));
		assertEquals(VersionState.FUTURE, edt(() -> root.getChild(2).getReleaseStatus()));
		// Dev One (40 h) and Qa Two (20 h) a week work 60/7 hours a day on the 9 hours left.
		String projected = new JulianDate(JulianDate.nowJulianDay() + 9 / (60 / 7.0)).format().substring(0, 11);
		assertEquals("Current (Projected Release: " + projected + ")", edt(() -> BugColumn.Summary.getValue(root.getChild(1))));
		PlanNode bug = node(eye, 1);
		assertEquals(NodeType.BUG, bug.getType());
		assertEquals("Dev One", edt(() -> BugColumn.AssignedTo.getValue(bug)));
		assertEquals("2.00", edt(() -> BugColumn.TimeSpend.getValue(bug)));
		// The estimate column yields the node itself rather than text.
		assertSame(bug, edt(() -> BugColumn.TimeEstimate.getValue(bug)));
	}

	@Test
	@Order(3)
	void idFieldSelectsTheBugAndAClickSelectsItsText()
	{
		JTextField id = BugEye.getIdField(eye);
		edt(() -> {
			id.setText("5");
			// Fires the field's action as Enter would, which the next check expects to select bug
			// 5 in the table.
			id.postActionEvent();
			return null;
		});
		assertEquals(5, edt(() -> ((PlanNode) BugEye.getBugTable(eye).getNodeForRow(BugEye.getBugTable(eye).getSelectedRow())).getItem().getId()));
		edt(() -> {
			// A single click at (2, 2); the check below expects it to select the field's whole
			// text.
			id.dispatchEvent(new java.awt.event.MouseEvent(id, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
			return null;
		});
		assertEquals("5", edt(id::getSelectedText));
	}

	@Test
	@Order(4)
	void reloadAsksFirstAndThenReplacesLocalEditsWithTheServerState()
	{
		// A group made on bug 2 and committed reaches the server through ZILLA.GroupField.
		clearSelection(eye);
		select(eye, 2);
		// Ctrl+G opens an Input dialog for the group's name; after Ctrl+Y below, the changed flag
		// clearing shows the commit has finished.
		shortcut(eye, KeyEvent.VK_G);
		answer("Input", "Reports");
		waitFor(() -> node(eye, 2).getParent().getType() == NodeType.GROUP);
		clearSelection(eye);
		select(eye, 2);
		shortcut(eye, KeyEvent.VK_Y);
		waitFor(() -> !node(eye, 2).isChanged());
		PlanNode before = node(eye, 2);
		edt(() -> {
			// A local change that the reload must discard.
			before.resolve(1, "local edit");
			return null;
		});
		press(eye, "Reload");
		press(dialog("Reload?"), "Yes");
		// Reload builds new nodes, so a different node for bug 2 shows it finished; the summary
		// and the group then come from the server.
		waitFor(() -> node(eye, 2) != before);
		assertEquals("Toolbar icons are blurry", edt(() -> node(eye, 2).getSummaryText()));
		assertEquals("Reports", edt(() -> node(eye, 2).getParent().getName()));
	}

	@Test
	@Order(5)
	void openProjectListsTheServerProductsAndLoadsTheChosenOne()
	{
		PlanNode oldRoot = root(eye);
		press(eye, "Open Project");
		Window load = dialog("Load Project");
		javax.swing.JComboBox products = find(load, javax.swing.JComboBox.class, 0);
		assertEquals("Demo", edt(() -> products.getItemAt(0).toString()));
		javax.swing.JCheckBox closed = find(load, javax.swing.JCheckBox.class, 0);
		edt(() -> {
			// Unticking the closed-bugs box is saved to the settings and leaves closed bug 4 out
			// of the reloaded tree.
			closed.setSelected(false);
			return null;
		});
		press(load, "Ok");
		waitFor(() -> root(eye) != oldRoot && root(eye).getChildCount() > 0);
		assertEquals("false", Settings.getString("BugFilter.IncludeClosed", null));
		assertNull(node(eye, 4), "the closed bug is left out");
		assertNotNull(node(eye, 1));
	}

	@Test
	@Order(6)
	void connectWithAWrongPasswordShowsTheLoginError()
	{
		press(eye, "Connect");
		Window connect = dialog("Connect");
		assertEquals(url(), edt(() -> find(connect, JTextField.class, 0).getText()));
		edt(() -> {
			find(connect, JPasswordField.class, 0).setText("wrong");
			return null;
		});
		press(connect, "Ok");
		Window error = dialog("Storage Error");
		String message = edt(() -> all(error, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null).reduce("", String::concat));
		assertEquals("Login failed!", message);
		// The wrong password is stored even though the login fails.
		assertEquals("wrong", Settings.getString("Storage.PWD", null));
		PlanNode loaded = root(eye);
		press(error, "OK");
		// Without a product list no project dialog follows, and the loaded project stays.
		waitFor(() -> !error.isShowing());
		// Gives a Load Project dialog time to appear if one were to follow.
		pause(500);
		assertFalse(showing("Load Project"));
		assertSame(loaded, root(eye));
	}

	@Test
	@Order(7)
	void closingWithUncommittedChangesAsksAndNoKeepsTheWindow()
	{
		edt(() -> {
			node(eye, 2).resolve(1, "not committed");
			return null;
		});
		// Sent with later since the Exit BugEye? dialog is modal and would block an edt call until
		// answered.
		later(() -> eye.dispatchEvent(new WindowEvent(eye, WindowEvent.WINDOW_CLOSING)));
		Window ask = dialog("Exit BugEye?");
		press(ask, "No");
		waitFor(() -> !ask.isShowing());
		assertTrue(edt(eye::isShowing));
	}
}
