/*
 * Exercises the toolbar's tools on one BugEye started once and shared by tests run in @Order. Most
 * tests press a button, find the window that opens, read its labels, document or the clipboard,
 * and close it again. Two tests call StatsAggregator and TaskSummary directly to check the
 * day-by-day hour sums and the opened, first-work and finished days. The settings test writes real
 * values through the dialog and leaves AutoCommit at DISABLED when it ends.
 */
package com.nj.bugeye;

import static com.nj.bugeye.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.julian.JulianDate;
import app.model.TaskSummary;
import app.model.User;
import app.model.WorkEntry;
import app.model2.PlanNode;
import app.stats.Sample;
import app.stats.StatsAggregator;
import app.sync.BugStorage;
import app.ui.Chart;
import app.ui.Settings;

/** Jobs of the toolbar's tools: search, charts, notemaker, settings, about and help. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ToolsTest
{
	static BugEye eye;

	@BeforeAll
	static void start() throws Exception
	{
		eye = Fixture.start();
	}

	@Test
	@Order(1)
	void searchFindsTheTextAndSelectsItsRow()
	{
		clearSelection(eye);
		press(eye, "Search");
		Window find = dialog("Find");
		edt(() -> {
			find(find, JTextField.class, 0).setText("blurry");
			return null;
		});
		press(find, "Find");
		// Bug 2 is the one whose text contains "blurry".
		waitFor(() -> selectedBug() == 2);
		press(find, "Close");
		waitFor(() -> !find.isShowing());
	}

	@Test
	@Order(2)
	void chartsShowTheHistoryOfTheSelectedBugAndAPressMovesTheMarker()
	{
		clearSelection(eye);
		select(eye, 3);
		press(eye, "Charts");
		Window report = dialog("Report");
		// The charts button is enabled again and the progress bar reads "complete" once the report
		// has been computed.
		waitFor(() -> BugEye.getChartsButton(eye).isEnabled());
		assertEquals("complete", edt(() -> BugEye.getProgressBar(eye).getString()));
		List<Chart> charts = edt(() -> all(report, Chart.class));
		assertEquals("MarkerLine,ProjectionLine,MarkerLine", charts.stream().map(c -> c.getClass().getSimpleName()).collect(Collectors.joining(",")));
		// Bug 3's history: 10 h estimated, 9.5 h worked, none left; the marker starts a day before
		// the first work was logged, two days before the day bucket of the resolution.
		NumberFormat one = NumberFormat.getInstance();
		// The target velocity is formatted with at most one decimal in the default locale, so the
		// expected text matches any locale.
		one.setMaximumFractionDigits(1);
		String target = one.format(BugEye.getTreeModel(eye).getVelocity());
		// Worked numbers: 9.5 hours over the 2 days of the marker span is 4.75 a day, shown as
		// 4.8; 10 estimated / 9.5 worked is about 1.053, shown as 105%.
		assertEquals("Target Velocity " + target + " hours/day Actual Velocity 4.8 hours/day Estimate Accuracy 105%", summary(report));
		Chart burndown = charts.get(1);
		edt(() -> {
			// A press at half the burndown's width and 50 pixels down.
			burndown.dispatchEvent(new MouseEvent(burndown, MouseEvent.MOUSE_PRESSED, 0, 0, burndown.getWidth() / 2, 50, 1, false));
			return null;
		});
		// Halfway along the burndown the marker is later: the same work over a shorter time.
		String moved = summary(report).replaceAll(".*Actual Velocity (\\S+) .*", "$1");
		assertTrue(Double.parseDouble(moved) > 4.8, moved);
		press(report, "Close");
		waitFor(() -> !report.isShowing());
	}

	@Test
	@Order(3)
	void chartsAndNotemakerWithNothingSelectedShowAHint()
	{
		clearSelection(eye);
		press(eye, "Charts");
		assertEquals("Please select items and/or versions to include in charts", message());
		// The hint leaves the charts button enabled.
		assertTrue(edt(() -> BugEye.getChartsButton(eye).isEnabled()));
		press(eye, "Notemaker");
		assertEquals("Please select items and/or versions to create summary for", message());
		assertFalse(showing("Release Notes"));
	}

	@Test
	@Order(4)
	void notemakerCopiesTheResolvedBugsByVersionToTheClipboard() throws Exception
	{
		clearSelection(eye);
		// 1 is assigned (left out), 3 a fixed enhancement for 2.0, 4 a closed bug for 1.0.
		select(eye, 1, 3, 4);
		press(eye, "Notemaker");
		Window notes = dialog("Release Notes");
		// The clipboard holds HTML; the check strips tags and &nbsp;, and collapses whitespace to
		// compare the text alone.
		String html = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals("Version 1.0 Enhancements Bugfixes ID Description 4 Old theme selector "
			+ "Version 2.0 Enhancements ID Description 3 Faster loading of large projects Bugfixes", html.replace("&nbsp;", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		// The dialog shows the same HTML that was copied.
		assertEquals(html, edt(() -> all(notes, JLabel.class).get(0).getText()));
		press(notes, "Close");
		waitFor(() -> !notes.isShowing());
	}

	@Test
	@Order(5)
	void statsCountOpenedAndClosedBugsAndSumTheHoursOfEachDay()
	{
		List<Object> issues = new ArrayList<>();
		for (int id : new int[] { 1, 3, 5 })
			issues.add(node(eye, id).getItem());
		// Built from the items of bugs 1, 3 and 5 and an empty list.
		List<Sample> buckets = new ArrayList<>(new StatsAggregator(issues, BugStorage.getInstance(), List.of()).getBuckets());
		// Sorted by Sample's natural order, which gives the ascending days below.
		buckets.sort(null);
		// Per Julian day (noon to noon): opened/closed/estimated/worked/left. Each bug opens on the
		// day of its first change; only 3 closes (1 is not finished, 5 was reopened).
		List<String> days = new ArrayList<>();
		for (Sample s : buckets)
			days.add(new JulianDate(s.getDay()).format().substring(1, 11) + " " + s.getOpened() + "/" + s.getClosed() + "/" + s.getEstimateChange() + "/" + s.getWorkDone() + "/" + s.getLeftChange());
		assertEquals(Arrays.asList("2024-01-02 1/0/8.0/2.0/6.0", "2024-01-05 1/0/10.0/0.0/10.0", "2024-01-07 0/0/0.0/5.0/-6.0", "2024-01-08 0/1/0.0/4.5/-4.0",
			"2024-01-11 1/0/0.0/0.0/0.0"), days);
	}

	@Test
	@Order(6)
	void workedHoursRestartAfterAReopenAndTheEstimateDayIsTheFirstRealWork()
	{
		User dev = User.intern("dev@example.com", null);
		// Day 11's "Hours Worked" entry has an empty value, so the first real work is logged on
		// day 12.
		TaskSummary summary = new TaskSummary(new ArrayList<>(Arrays.asList(new WorkEntry(dev, 10, "Status", "NEW", "ASSIGNED"), new WorkEntry(dev, 11, "Hours Worked", "", ""),
			new WorkEntry(dev, 12, "Hours Worked", "", "2.50"), new WorkEntry(dev, 13, "Status", "ASSIGNED", "RESOLVED"), new WorkEntry(dev, 14, "Status", "RESOLVED", "REOPENED"),
			new WorkEntry(dev, 15, "Status", "REOPENED", "VERIFIED"), new WorkEntry(dev, 16, "Status", "VERIFIED", "CLOSED"))));
		assertEquals(10, summary.getOpenedDay());
		// Day 13's RESOLVED is undone by the reopen on day 14, so the finish is day 15's VERIFIED,
		// not day 16's CLOSED.
		assertEquals(12, summary.getFirstWorkDay());
		assertEquals(15, summary.getFinishedDay());
		// The remaining hours go from "4.00" to empty, which counts as 0, giving -4.
		assertEquals(-4, new WorkEntry(dev, 1, "Remaining Hours", "4.00", "").getHoursDifference());
		TaskSummary empty = new TaskSummary(new ArrayList<>());
		// An empty history gives 0 for both days.
		assertEquals(0, empty.getOpenedDay());
		assertEquals(0, empty.getFirstWorkDay());
	}

	@Test
	@Order(7)
	void settingsOkStoresTheValuesAndCancelKeepsTheStoredOnes()
	{
		press(eye, "Settings");
		Window prefs = dialog("Preferences...");
		edt(() -> {
			((JComboBox) field(prefs, "Commit edits at once")).setSelectedItem("State changes only");
			((JTextField) field(prefs, "Page name prefix")).setText("DOC-");
			return null;
		});
		press(prefs, "Ok");
		waitFor(() -> !prefs.isShowing());
		// The shown choice "State changes only" is stored as "STATE".
		assertEquals("STATE", Settings.getString("AutoCommit", null));
		assertEquals("DOC-", Settings.getString("WIKI.Prefix", null));
		press(eye, "Settings");
		// The window from the first opening is reused below, so these checks rely on the same
		// dialog being shown again.
		dialog("Preferences...");
		assertEquals("State changes only", edt(() -> ((JComboBox) field(prefs, "Commit edits at once")).getSelectedItem()));
		assertEquals("DOC-", edt(() -> ((JTextField) field(prefs, "Page name prefix")).getText()));
		edt(() -> {
			((JTextField) field(prefs, "Page name prefix")).setText("X-");
			return null;
		});
		press(prefs, "Cancel");
		waitFor(() -> !prefs.isShowing());
		assertEquals("DOC-", Settings.getString("WIKI.Prefix", null));
		// A stored value the list does not hold leaves the list without a choice; Ok still closes
		// and removes it.
		Settings.setString("AutoCommit", "SOMETIMES");
		press(eye, "Settings");
		dialog("Preferences...");
		press(prefs, "Ok");
		waitFor(() -> !prefs.isShowing());
		assertNull(Settings.getString("AutoCommit", null));
		// Leaves AutoCommit at DISABLED rather than unset.
		Settings.setString("AutoCommit", "DISABLED");
	}

	@Test
	@Order(8)
	void aboutShowsTheSplashAgainAndAClickHidesIt()
	{
		press(eye, "About!");
		// Matches the very splash dialog instance that BugEye keeps.
		Window splash = window(w -> w == BugEye.getSplashDialog());
		edt(() -> {
			splash.dispatchEvent(new MouseEvent(splash, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
			return null;
		});
		waitFor(() -> !splash.isShowing());
	}

	@Test
	@Order(9)
	void helpShowsTheHelpPageWhoseLinksOpenInTheBrowser()
	{
		press(eye, "Help!");
		Window help = dialog("Help...");
		JEditorPane page = find(help, JEditorPane.class, 0);
		// The page's plain text, without its HTML tags.
		String text = edt(() -> page.getDocument().getText(0, page.getDocument().getLength()));
		assertTrue(text.contains("BugEye plans work on a Bugzilla server."), text);
		assertEquals("text/html", edt(page::getContentType));
		assertFalse(edt(page::isEditable));
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		Rectangle bounds = edt(help::getBounds);
		assertTrue(screen.contains(bounds), "whole on the screen");
		// Centred vertically within 1 pixel.
		assertEquals(screen.getCenterY(), bounds.getCenterY(), 1, "centred");
		assertEquals(0, edt(page::getCaretPosition), "showing the top of the page");
		// LinkOpener is the only hyperlink listener on the page.
		assertEquals("app.ui.LinkOpener", edt(() -> Arrays.stream(page.getHyperlinkListeners()).map(l -> l.getClass().getName()).collect(Collectors.joining(","))));
		edt(() -> {
			help.dispose();
			return null;
		});
	}

	@Test
	@Order(10)
	void chartsOfANewBugWithoutHistoryShowEmptyCharts()
	{
		select(eye, 2);
		newBug(eye, "Export to CSV", "Needed for the reports.");
		clearSelection(eye);
		select(eye, -1);
		press(eye, "Charts");
		Window report = dialog("Report");
		// The report shows all three charts even for a bug with no history.
		assertEquals(3, edt(() -> all(report, Chart.class).size()));
		press(report, "Close");
		waitFor(() -> !report.isShowing());
	}

	private static int selectedBug()
	{
		int row = BugEye.getBugTable(eye).getSelectedRow();
		PlanNode node = row < 0 ? null : (PlanNode) BugEye.getBugTable(eye).getNodeForRow(row);
		// 0 when no row is selected, or when the row is a version or group, which has no item.
		return node == null || node.getItem() == null ? 0 : node.getItem().getId();
	}

	/** The report's summary table as plain text. */
	private static String summary(Window report)
	{
		// Uses the first label whose text starts with <html>; tags become spaces and whitespace
		// collapses. get() throws if there is no such label.
		return edt(() -> all(report, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null && t.startsWith("<html>")).findFirst().get()).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
	}

	/** Waits for the message dialog, returns its text and presses OK. */
	private static String message()
	{
		Window message = dialog("Message");
		// Joins the text of every label that has any.
		String text = edt(() -> all(message, JLabel.class).stream().map(JLabel::getText).filter(t -> t != null).collect(Collectors.joining()));
		press(message, "OK");
		waitFor(() -> !message.isShowing());
		return text;
	}

	/** The control beside the label in the preferences dialog. */
	private static Component field(Window prefs, String label)
	{
		// The control is taken as the component just after the label in its parent's list; a
		// missing label fails the test with an AssertionError.
		for (JLabel l : all(prefs, JLabel.class))
			if (label.equals(l.getText()))
			{
				List<Component> row = Arrays.asList(l.getParent().getComponents());
				return row.get(row.indexOf(l) + 1);
			}
		throw new AssertionError("no preference " + label);
	}
}
