/*
 * Holds one issue's current field values next to a snapshot of them kept in previous, so it can
 * tell which fields moved since that snapshot. Workflow methods such as assign, logWork, resolve,
 * markFixed, advanceState and closeIfDone edit the current values. snapshot copies those values
 * into previous, pushHistory copies another change's values in instead, and revertToPrevious
 * copies them back. isChanged, the has…Change tests and describeChanges compare current values
 * with the snapshot through the null-safe sameValue, and count a missing snapshot as a change. A
 * snapshot therefore has to be taken after the edits it should hide and before the edits it should
 * report.
 */
package app.model;

import app.julian.JulianDate;
import java.util.ArrayList;

public class IssueChange {

	// if previous is null, then these are initial values
	// if previous is not null, then this is a change to the previous values
	private IssueChange	previous;

	// saved parts
	private int			id;

	private Product		product;
	/**
	 * Public reads of both dates go through previous, as getOpenedDate and getChangedDate show.
	 */
	private String		openedDate;
	private String		changedDate;

	private User		creator;

	private Component	component;
	private GroupName	group;
	private Version		version;
	private String		summary;
	private Version		target;
	private Severity	severity;
	private int			priority;
	private BugStatus		state;
	private Resolution	resolution;
	private User		assignee;
	/**
	 * timeSpent accumulates across assign, logWork, resolve and markFixed, while timeLeft and
	 * estimate are replaced.
	 */
	private double		timeSpent;
	private double		timeLeft;
	private double		estimate;
	/**
	 * Cleared on construction and by every pushHistory, so right after snapshot() any non-empty
	 * comment counts as a change.
	 */
	private String		comment;

	/**
	 * Set only by resolve with DUPLICATE, and neither copied by copyFrom nor compared by equals.
	 */
	private int			duplicateId;
	/**
	 * Only its setter and getter touch it; copyFrom and equals skip it.
	 */
	private String		wikiLink;

	/**
	 * Copies the saved fields only; previous, duplicateId and wikiLink stay as they are.
	 */
	public final void copyFrom(final IssueChange from) {

		id = from.id;
		product = from.product;
		component = from.component;
		target = from.target;
		severity = from.severity;
		priority = from.priority;
		state = from.state;
		resolution = from.resolution;
		version = from.version;
		openedDate = from.openedDate;
		changedDate = from.changedDate;
		creator = from.creator;
		assignee = from.assignee;
		summary = from.summary;
		group = from.group;
		timeSpent = from.timeSpent;
		timeLeft = from.timeLeft;
		estimate = from.estimate;
		comment = from.comment;

	}

	/**
	 * Used only by pushHistory to create the object that previous points to.
	 */
	private IssueChange() {
		super();
	}

	public IssueChange(final int idIn, final Product productIn, final Component componentIn, final Version targetIn, final Severity severityIn, final int priorityIn, final BugStatus stateIn,
			final Resolution resolutionIn, final Version versionIn, final String openedDateIn, final String changedDateIn, final User creatorIn, final User assigneeIn, final String summaryIn,
			final GroupName groupIn, final double estimateIn, final double timeSpentIn, final double timeLeftIn) {
		super();
		// These checks run only when assertions are enabled; resolution, creator, assignee and
		// group are not checked and may be null.
		assert productIn != null;
		assert componentIn != null;
		assert targetIn != null;
		assert severityIn != null;
		assert stateIn != null;
		assert versionIn != null;
		assert summaryIn != null;
		id = idIn;
		product = productIn;
		component = componentIn;
		target = targetIn;
		severity = severityIn;
		priority = priorityIn;
		state = stateIn;
		resolution = resolutionIn;
		version = versionIn;
		openedDate = openedDateIn;
		changedDate = changedDateIn;
		creator = creatorIn;
		assignee = assigneeIn;
		summary = summaryIn;
		group = groupIn;
		timeSpent = timeSpentIn;
		estimate = estimateIn;
		timeLeft = timeLeftIn;
		// A new change starts with an empty comment, so the snapshot taken below stores an empty
		// comment too.
		comment = "";
		// An id of -1 marks an unsaved change: no snapshot is taken, so previous stays null
		// and describeChanges reports "Created".
		if (id >= 0) {
			snapshot();
		}

	}

	public final int getId() {
		return id;
	}

	public final Component getComponent() {
		return component;
	}

	public final Version getTarget() {
		return target;
	}

	public final Severity getSeverity() {
		return severity;
	}

	public final int getPriority() {
		return priority;
	}

	public final BugStatus getState() {
		return state;
	}

	public final Resolution getResolution() {
		return resolution;
	}

	public final Version getVersion() {
		return version;
	}

	/**
	 * Both dates come from the snapshot, not from the current fields: before any snapshot they
	 * read "", and a value set by setChangedDate appears here only after the next snapshot.
	 */
	public final String getOpenedDate() {
		return previous == null ? "" : previous.openedDate;
	}

	public final String getChangedDate() {
		return previous == null ? "" : previous.changedDate;
	}

	public final User getCreator() {
		return creator;
	}

	public final User getAssignee() {
		return assignee;
	}

	public final GroupName getGroup() {
		return group;
	}

	public final String getSummary() {
		return summary;
	}

	public final double getEstimate() {
		return estimate;
	}

	public final double getTimeLeft() {
		return timeLeft;
	}

	public final double getTimeSpent() {
		return timeSpent;
	}

	/**
	 * Gives the work logged since the snapshot. With 2.0 saved, logWork adding 1.5 makes timeSpent
	 * 3.5 and the delta 1.5; without a snapshot the delta is the full total.
	 */
	public final double getTimeSpentDelta() {
		return timeSpent - (previous == null ? 0 : previous.timeSpent);
	}

	public final int getDuplicateId() {
		return duplicateId;
	}

	public final String getWikiLink() {
		return wikiLink;
	}

	public final String getComment() {
		return comment;
	}

	@Override
	public final int hashCode() {
		return id;
	}

	/**
	 * True when there is no snapshot; otherwise true when equals finds any compared field
	 * different from the snapshot's.
	 */
	public final boolean isChanged() {
		return previous == null || !this.equals(previous);
	}

	public final void snapshot() {
		pushHistory(this);
	}

	/**
	 * The comment is cleared before copying, so snapshot() stores an empty comment and a later
	 * setComment is reported as a change. Passing another change makes this one describe its
	 * difference from that change's saved fields.
	 */
	public final void pushHistory(final IssueChange other) {
		comment = "";
		if (previous == null) {
			previous = new IssueChange();
		}
		previous.copyFrom(other);
	}

	public final void setWikiLink(final String msg) {
		wikiLink = msg;
	}

	/**
	 * Allowed only once, on a change still at id -1.
	 */
	public final void setId(final int rev) {
		assert id == -1;
		id = rev;
	}

	public final void setSummary(final String summaryIn) {
		assert summaryIn != null && summaryIn.length() > 0;
		summary = summaryIn;
	}

	public final void setComment(final String commentIn) {
		comment = commentIn;
	}

	public final void setComponent(final Component componentIn) {
		component = componentIn;
	}

	public final void setVersion(final Version versionIn) {
		version = versionIn;
	}

	/**
	 * A null group is stored as an empty-named GroupName, so the field is never left null by this
	 * setter.
	 */
	public final void setGroup(GroupName groupIn) {
		if (groupIn == null) {
			groupIn = new GroupName("");
		}
		group = groupIn;
	}

	/**
	 * timeLeft is seeded only when it is zero. Estimate 8 with timeLeft 0 leaves both at 8, while
	 * a timeLeft of 3 stays 3.
	 */
	public final void setEstimate(final double value) {
		estimate = value;
		if (timeLeft == 0) {
			timeLeft = estimate;
		}
	}

	/**
	 * Replaces the remaining time but adds to the time spent. logWork(4, 2) on spent 1 gives left
	 * 4 and spent 3, and sets estimate to 4 if it was still zero.
	 */
	public final void logWork(final double leftIn, final double spentIn) {
		timeLeft = leftIn;
		timeSpent += spentIn;
		if (estimate == 0) {
			estimate = timeLeft;
		}
	}

	public final void setSeverity(final Severity severityIn) {
		severity = severityIn;
	}

	/**
	 * Outside REOPENED, NEW and ASSIGNED the new priority is dropped without any signal.
	 */
	public final void setPriority(final int priorityIn) {
		if (getState().equals(BugStatus.REOPENED) || getState().equals(BugStatus.NEW) || getState().equals(BugStatus.ASSIGNED)) {
			priority = priorityIn;
		}
	}

	public final void setTarget(final Version targetIn) {
		target = targetIn;
	}

	/**
	 * Stores the time as text formatted by JulianDate; getChangedDate reads the snapshot instead
	 * of this field.
	 */
	public final void setChangedDate(double time) {
		changedDate = new JulianDate(time).format();
	}

	/**
	 * Works like resolve, but the resolution is always FIXED and duplicateId is left alone.
	 */
	public final void markFixed(final double spentIn) {
		state = BugStatus.RESOLVED;
		timeSpent += spentIn;
		timeLeft = 0;
		resolution = Resolution.FIXED;
	}

	/**
	 * Adds the spent time, zeroes the remaining time and maps the kind to a resolution. newOrderIn
	 * is kept, as duplicateId, only for DUPLICATE, and a kind not listed here leaves the
	 * resolution unchanged.
	 */
	public final void resolve(final double spent, final ResolutionKind res, final int newOrderIn) {
		state = BugStatus.RESOLVED;
		timeSpent += spent;
		timeLeft = 0;
		switch (res) {
		case WORKSFORME:
			resolution = Resolution.WORKSFORME;
			break;
		case DUPLICATE:
			resolution = Resolution.DUPLICATE;
			duplicateId = newOrderIn;
			break;
		case INVALID:
			resolution = Resolution.INVALID;
			break;
		case WONTFIX:
			resolution = Resolution.WONTFIX;
			break;
		}
	}

	/**
	 * Reopens the issue and clears its resolution; estimate is seeded from leftIn only while it is
	 * still zero.
	 */
	public final void startProgress(final double leftIn) {
		state = BugStatus.REOPENED;
		resolution = Resolution.NONE;
		timeLeft = leftIn;
		if (estimate == 0) {
			estimate = timeLeft;
		}
	}

	public final void advanceState() {
		if (state.equals(BugStatus.RESOLVED)) {
			state = BugStatus.VERIFIED;
		}
	}

	/**
	 * Closes a verified issue, or one whose resolution is DUPLICATE, INVALID or WONTFIX, so
	 * rejected issues skip advanceState.
	 */
	public final void closeIfDone() {
		if (state.equals(BugStatus.VERIFIED) || resolution.isRejected()) {
			state = BugStatus.CLOSED;
		}
	}

	/**
	 * Estimate is seeded from leftIn before timeLeft is overwritten with the same value, and
	 * spentIn adds to the time spent.
	 */
	public final void assign(final User newAssignee, final double spentIn, final double leftIn) {
		state = BugStatus.ASSIGNED;
		assignee = newAssignee;
		if (estimate == 0) {
			estimate = leftIn;
		}
		timeLeft = leftIn;
		timeSpent += spentIn;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj instanceof IssueChange) {
			final IssueChange o = (IssueChange) obj;
			// An id of -1 on either side matches any id. duplicateId, wikiLink and changedDate are
			// not compared.
			if ((o.id != -1 && id != -1 && o.id != id) ||
					!sameValue(product, o.product) ||
					!sameValue(openedDate, o.openedDate) ||
					!sameValue(creator, o.creator) ||
					!sameValue(component, o.component) ||
					!sameValue(group, o.group) ||
					!sameValue(version, o.version) ||
					!sameValue(summary, o.summary) ||
					!sameValue(target, o.target) ||
					!sameValue(severity, o.severity) ||
					priority != o.priority ||
					!sameValue(state, o.state) ||
					!sameValue(resolution, o.resolution) ||
					!sameValue(assignee, o.assignee) ||
					!sameValue(comment, o.comment) ||
					getTimeSpent() != o.getTimeSpent() ||
					timeLeft != o.timeLeft ||
					estimate != o.estimate) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Each has…Change test returns true when there is no snapshot, so a fresh change reports every
	 * field; otherwise it compares the field with the snapshot's copy.
	 */
	public final boolean hasComponentChange() {
		return !(previous != null && sameValue(previous.getComponent(), getComponent()));
	}

	public final boolean hasSummaryChange() {
		return !(previous != null && sameValue(previous.getSummary(), getSummary()));
	}

	public final boolean hasVersionChange() {
		return !(previous != null && sameValue(previous.getVersion(), getVersion()));
	}

	public final boolean hasTargetChange() {
		return !(previous != null && sameValue(previous.getTarget(), getTarget()));
	}

	public final boolean hasSeverityChange() {
		return !(previous != null && sameValue(previous.getSeverity(), getSeverity()));
	}

	public final boolean hasPriorityChange() {
		return !(previous != null && previous.getPriority() == getPriority());
	}

	public final boolean hasStateChange() {
		return !(previous != null && sameValue(previous.getState(), getState()));
	}

	public final boolean hasAssigneeChange() {
		return !(previous != null && sameValue(previous.getAssignee(), getAssignee()));
	}

	public final boolean hasResolutionChange() {
		return !(previous != null && sameValue(previous.getResolution(), getResolution()));
	}

	public final boolean hasTimeSpentChange() {
		return !(previous != null && previous.getTimeSpent() == getTimeSpent());
	}

	public final boolean hasTimeLeftChange() {
		return !(previous != null && previous.getTimeLeft() == getTimeLeft());
	}

	public final boolean hasEstimateChange() {
		return !(previous != null && previous.getEstimate() == getEstimate());
	}

	public final boolean hasGroupChange() {
		return !(previous != null && sameValue(previous.getGroup(), getGroup()));
	}

	public final boolean hasCommentChange() {
		return !(previous != null && sameValue(previous.getComment(), getComment()));
	}

	/**
	 * Two nulls match and a single null does not; in all other cases the values' own equals
	 * decides.
	 */
	private boolean sameValue(final Object a, final Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}

	public final void flush() {

	}

	/**
	 * Needs a snapshot to exist. It restores the saved fields, including the snapshot's comment.
	 */
	public final void revertToPrevious() {
		copyFrom(previous);
	}

	public final IssueChange getPrevious() {
		return previous;
	}

	/**
	 * Builds one line per changed field, in a fixed order, as label [old] -> [new], for example
	 * "Priority   [3] -> [1]". With no snapshot the list holds only "Created".
	 */
	public final ArrayList describeChanges() {
		final ArrayList<String> histories = new ArrayList<String>();
		if (getPrevious() == null) {
			histories.add("Created");
		} else {
			try {
				if (hasAssigneeChange()) {
					histories.add("Assignee   [" + getPrevious().getAssignee() + "] -> [" + getAssignee() + "]");
				}
				if (hasComponentChange()) {
					histories.add("Component  [" + getPrevious().getComponent() + "] -> [" + getComponent() + "]");
				}
				if (hasGroupChange()) {
					histories.add("Group      [" + getPrevious().getGroup() + "] -> [" + getGroup() + "]");
				}
				if (hasPriorityChange()) {
					histories.add("Priority   [" + getPrevious().getPriority() + "] -> [" + getPriority() + "]");
				}
				if (hasResolutionChange()) {
					histories.add("Resolution [" + getPrevious().getResolution() + "] -> [" + getResolution() + "]");
				}
				if (hasSeverityChange()) {
					histories.add("Severity   [" + getPrevious().getSeverity() + "] -> [" + getSeverity() + "]");
				}
				if (hasStateChange()) {
					histories.add("Status     [" + getPrevious().getState() + "] -> [" + getState() + "]");
				}
				if (hasSummaryChange()) {
					histories.add("Summary    [" + getPrevious().getSummary() + "] -> [" + getSummary() + "]");
				}
				if (hasTargetChange()) {
					histories.add("Target     [" + getPrevious().getTarget() + "] -> [" + getTarget() + "]");
				}
				if (hasEstimateChange()) {
					histories.add("Estimate   [" + getPrevious().getEstimate() + "] -> [" + getEstimate() + "]");
				}
				if (hasTimeLeftChange()) {
					histories.add("TimeLeft   [" + getPrevious().getTimeLeft() + "] -> [" + getTimeLeft() + "]");
				}
				if (hasTimeSpentChange()) {
					histories.add("TimeSpend  [" + getPrevious().getTimeSpent() + "] -> [" + getTimeSpent() + "]");
				}
				if (hasVersionChange()) {
					histories.add("Version    [" + getPrevious().getVersion() + "] -> [" + getVersion() + "]");
				}
				if (hasCommentChange()) {
					histories.add("Comment    [" + getPrevious().getComment() + "] -> [" + getComment() + "]");
				}
			} catch (final Exception e) {
				// An exception thrown while building a line adds its message after the lines
				// already built, so the list may be partial.
				histories.add(e.getMessage());
				e.printStackTrace();
			}
		}
		return histories;
	}
}
