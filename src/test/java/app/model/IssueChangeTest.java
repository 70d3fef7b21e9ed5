/*
 * JUnit tests that build bugs with the issue factory, drive them through state moves and edits,
 * and check the resulting state, resolution, time figures, priority and change record. Every test
 * works on fresh IssueChange objects, so the two constant users are the only state the tests
 * share.
 */
package app.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The state moves of a bug and the change tracking the commit rests on. */
class IssueChangeTest
{
	/**
	 * DEV is the factory bug's assignee, as the Assignee line in the describeChanges test shows;
	 * the assign tests move bugs to QA.
	 */
	static final User	DEV	= new User("dev@example.com", "Dev One");
	static final User	QA	= new User("qa@example.com", "Qa Two");

	/** An assigned bug as the server lists it: estimate 8, spent 2, left 6. */
	static IssueChange issue(int id, BugStatus state, double estimate)
	{
		Product product = new Product("Demo", List.of("Core", "UI"), List.of("1.0", "1.1"), new HashSet(), null);
		// Read back by the tests as: NORMAL severity, priority 2, resolution NONE, summary Crash,
		// an empty group, then the estimate argument, time spent 2 and time left 6.
		return new IssueChange(id, product, new Component("Core"), new Version("1.1"), Severity.NORMAL, 2, state, Resolution.NONE, new Version("1.0"), "2024-01-02 10:00:00",
				"2024-01-03 09:30:00", QA, DEV, "Crash", new GroupName(""), estimate, 2, 6);
	}

	@Test
	void resolveSetsTheResolutionOfEachKindAndOnlyADuplicateKeepsTheOtherId()
	{
		// Indexed by ResolutionKind ordinal, so this array must follow the enum's declaration
		// order and have one entry per kind.
		Resolution[] expected = { Resolution.INVALID, Resolution.WONTFIX, Resolution.DUPLICATE, Resolution.WORKSFORME };
		for (ResolutionKind kind : ResolutionKind.values())
		{
			IssueChange bug = issue(7, BugStatus.ASSIGNED, 8);
			// resolve takes time worked 1.5, the kind and the other bug's id 42: spent becomes 2 +
			// 1.5 = 3.5, time left drops to 0, and only DUPLICATE keeps 42 as its duplicate id.
			bug.resolve(1.5, kind, 42);
			assertSame(BugStatus.RESOLVED, bug.getState(), kind.name());
			assertSame(expected[kind.ordinal()], bug.getResolution(), kind.name());
			assertEquals(0, bug.getTimeLeft());
			assertEquals(3.5, bug.getTimeSpent());
			assertEquals(kind == ResolutionKind.DUPLICATE ? 42 : 0, bug.getDuplicateId(), kind.name());
		}
	}

	@Test
	void fixedBugsPassVerifyBeforeCloseAndRejectedOnesCloseAtOnce()
	{
		IssueChange bug = issue(7, BugStatus.ASSIGNED, 8);
		// advanceState on an unresolved ASSIGNED bug leaves the state as it is.
		bug.advanceState();
		assertSame(BugStatus.ASSIGNED, bug.getState());
		// markFixed(1) adds one hour to the spent 2, giving 3, and zeroes time left.
		bug.markFixed(1);
		assertSame(Resolution.FIXED, bug.getResolution());
		assertEquals(3, bug.getTimeSpent());
		assertEquals(0, bug.getTimeLeft());
		// For a FIXED bug, closeIfDone goes one step at a time: ASSIGNED to RESOLVED here, and
		// VERIFIED to CLOSED only after advanceState.
		bug.closeIfDone();
		assertSame(BugStatus.RESOLVED, bug.getState());
		bug.advanceState();
		assertSame(BugStatus.VERIFIED, bug.getState());
		bug.closeIfDone();
		assertSame(BugStatus.CLOSED, bug.getState());

		// A WORKSFORME bug stays RESOLVED after closeIfDone, while a WONTFIX one goes straight to
		// CLOSED.
		IssueChange works = issue(8, BugStatus.NEW, 8);
		works.resolve(0, ResolutionKind.WORKSFORME, 0);
		works.closeIfDone();
		assertSame(BugStatus.RESOLVED, works.getState());
		IssueChange rejected = issue(9, BugStatus.NEW, 8);
		rejected.resolve(0, ResolutionKind.WONTFIX, 0);
		rejected.closeIfDone();
		assertSame(BugStatus.CLOSED, rejected.getState());
	}

	@Test
	void reopenAndAssignSetTimesAndPriorityFollowsTheState()
	{
		IssueChange bug = issue(7, BugStatus.CLOSED, 8);
		// On a CLOSED bug, setPriority(0) leaves the priority at 2; once startProgress has
		// reopened it, the same call takes effect.
		bug.setPriority(0);
		assertEquals(2, bug.getPriority());
		// startProgress(4) on a CLOSED bug reopens it, clears the resolution and sets time left to
		// 4, leaving estimate 8 alone; on a NEW bug with estimate 0 it sets the estimate instead.
		bug.startProgress(4);
		assertSame(BugStatus.REOPENED, bug.getState());
		assertSame(Resolution.NONE, bug.getResolution());
		assertEquals(4, bug.getTimeLeft());
		assertEquals(8, bug.getEstimate());
		bug.setPriority(0);
		assertEquals(0, bug.getPriority());

		IssueChange fresh = issue(8, BugStatus.NEW, 0);
		fresh.startProgress(5);
		assertEquals(5, fresh.getEstimate());
		IssueChange assigned = issue(9, BugStatus.NEW, 0);
		// assign(QA, 1, 3) on a NEW bug with estimate 0 gives state ASSIGNED, estimate and time
		// left 3, and spent 2 + 1 = 3.
		assigned.assign(QA, 1, 3);
		assertSame(BugStatus.ASSIGNED, assigned.getState());
		assertSame(QA, assigned.getAssignee());
		assertEquals(3, assigned.getEstimate());
		assertEquals(3, assigned.getTimeLeft());
		assertEquals(3, assigned.getTimeSpent());
	}

	@Test
	void snapshotMarksTheBugUnchangedAndRevertRestoresIt()
	{
		IssueChange bug = issue(7, BugStatus.ASSIGNED, 8);
		// A bug with a real id starts unchanged, with an empty change list.
		assertFalse(bug.isChanged());
		assertEquals(List.of(), bug.describeChanges());
		bug.setSummary("Crash on exit");
		bug.setComment("why");
		assertTrue(bug.isChanged());
		// revertToPrevious restores summary Crash and the empty comment, and clears the changed
		// flag.
		bug.revertToPrevious();
		assertEquals("Crash", bug.getSummary());
		assertEquals("", bug.getComment());
		assertFalse(bug.isChanged());

		bug.setSummary("Crash on exit");
		bug.setComment("why");
		// snapshot makes the edited values the new previous state and empties the comment, so the
		// bug counts as unchanged again.
		bug.snapshot();
		assertFalse(bug.isChanged());
		assertEquals("", bug.getComment());
		assertEquals("Crash on exit", bug.getPrevious().getSummary());

		// Id -1 marks a bug the server does not have yet: it counts as changed in summary, state
		// and comment, and its change list is the single entry Created.
		IssueChange created = issue(-1, BugStatus.NEW, 8);
		assertTrue(created.isChanged());
		assertTrue(created.hasSummaryChange() && created.hasStateChange() && created.hasCommentChange());
		assertEquals(List.of("Created"), created.describeChanges());
	}

	@Test
	void describeChangesListsOnlyTheChangedFieldsInItsFixedOrder()
	{
		IssueChange bug = issue(7, BugStatus.ASSIGNED, 8);
		// Each line is the field name padded to 11 characters, followed by the old and new values
		// in brackets; the lines come in a fixed order, not in the order of the calls.
		bug.setComment("why");
		bug.setSeverity(Severity.BLOCKER);
		// assign(QA, 1, 4) also moves time left from 6 to 4 and spent from 2 to 3, which is why
		// those two lines appear.
		bug.assign(QA, 1, 4);
		// setGroup(null) on a bug whose group is empty records no group change.
		bug.setGroup(null);
		bug.setEstimate(9);
		assertEquals(List.of("Assignee   [Dev One] -> [Qa Two]", "Severity   [normal] -> [blocker]", "Estimate   [8.0] -> [9.0]", "TimeLeft   [6.0] -> [4.0]",
				"TimeSpend  [2.0] -> [3.0]", "Comment    [] -> [why]"), bug.describeChanges());
		assertFalse(bug.hasStateChange() || bug.hasGroupChange() || bug.hasPriorityChange() || bug.hasTargetChange());
		// The spent delta is 3 - 2 = 1.
		assertEquals(1, bug.getTimeSpentDelta());
	}
}
