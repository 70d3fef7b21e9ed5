/*
 * Models one node of a planning tree made of a root, versions, groups and bug entries, and lets a
 * Swing tree view and the rest of the planner read and edit it through one API. Bug nodes wrap an
 * IssueChange and answer their getters from it. Other nodes own a child list and a Dependency
 * record whose aggregate state, priority, severity, component, estimates, dates and release
 * projection are filled by a post-order recomputation over the subtree. Container getters first
 * call DependencyTreeModel.refreshDerived, and many mutators call DependencyTreeModel.setStale, so
 * edits mark the shared model stale for the next read of derived values. Inserting a child with
 * mutate set renumbers priorities from the root, insertions and removals notify the model's
 * TreeModelListeners, and the node also serves as the Comparator used to sort its children.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import app.julian.JulianDate;
import app.model.BugStatus;
import app.model.Component;
import app.model.GroupName;
import app.model.IssueChange;
import app.model.Product;
import app.model.Resolution;
import app.model.ResolutionKind;
import app.model.Severity;
import app.model.User;
import app.model.Version;
import app.sync.BugStorage;

/**
 * Represents a node in the dependency tree
 */
public class PlanNode implements Comparator {
    /**
     * Backing issue for BUG nodes and null for every other type; several methods test it instead
     * of the type to tell leaves from containers.
     */
    IssueChange item;
    NodeType type;
    PlanNode parent;
    /**
     * Child list of non-bug nodes; the bug constructor leaves it null, so getChildren and
     * getChildCount treat null as empty.
     */
    ArrayList children;
    /**
     * Label and cached aggregate values of a non-bug node, written by recomputeDerived; null for
     * bug nodes.
     */
    private Dependency dependency;
    /**
     * Shared tree model whose stale flag, velocity, root and listeners every node of one tree
     * uses.
     */
    final DependencyTreeModel model;

    public PlanNode(DependencyTreeModel model, NodeType type,
                    String name) {
        // Non-bug nodes get an empty child list and a Dependency carrying the display name; bug
        // nodes must use the other constructor.
        assert (type != NodeType.BUG);
        this.model = model;
        children = new ArrayList();
        dependency = new Dependency(model, name);
        this.type = type;
    }

    /**
     * Bug nodes get no child list and no Dependency, and getName reports the issue id.
     */
    public PlanNode(DependencyTreeModel model, IssueChange issue) {
        this.model = model;
        item = issue;
        type = NodeType.BUG;
    }

    public final boolean isEnhancement() {
        switch (getType()) {
            case BUG:
                return getItem().getSeverity().isEnhancement();
            default:
                return false;
        }
    }

    public final boolean isBlocker() {
        switch (getType()) {
            case BUG:
                return getItem().getSeverity().isBlocker();
            default:
                return false;
        }
    }

    /**
     * Bug nodes are named by the issue id, so id 42 gives "42"; other nodes use the Dependency
     * label, which setName can change for groups.
     */
    public final String getName() {
        if (getType() == NodeType.BUG)
            return Integer.toString(item.getId());
        else
            return dependency.label;
    }

    public final NodeType getType() {
        return type;
    }


    public final String getComment() {
        switch (getType()) {
            case BUG:
                return getItem().getComment();
        }
        return "";
    }

    public final String getSummaryText() {
        switch (getType()) {
            case VERSION:
                // Release status and date come from the latest recomputation, and the formatted
                // date is cut to its first 11 characters.
                switch (getReleaseStatus()) {
                    case RELEASED:
                        return "Released";
                    case CURRENT:
                        return "Current (Projected Release: " + getReleaseDate().format()
                                .substring(0, 11) + ")";
                    case FUTURE:
                        return "Future (Earliest Release: " + getReleaseDate().format()
                                .substring(0, 11) + ")";
                }
                return "?";

            case GROUP:
                // Counts direct children only, so a group with one bug shows "(1 Item)" and one
                // with three shows "(3 Items)".
                return getChildCount() == 1 ? "(1 Item)" : "("
                        + getChildCount() + " Items)";
            case BUG:
                return getItem().getSummary();
        }
        return "?";
    }

    public final String getChangedDate() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                // The aggregate stays null for a group without children and is shown as an empty
                // string then.
                return dependency.lastChanged == null ? "" : dependency.lastChanged;
            case BUG:
                return getItem().getChangedDate();
        }
        return "";
    }

    public final String getOpenedDate() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.firstOpened == null ? "" : dependency.firstOpened;
            case BUG:
                return getItem().getOpenedDate();
        }
        return "";
    }

    /**
     * VERSION nodes build the version from their own name, groups inherit their parent's target,
     * and ROOT yields null.
     */
    public final Version getTarget() {
        switch (getType()) {
            case VERSION:
                return new Version(getName());
            case GROUP:
                return parent.getTarget();
            case BUG:
                return getItem().getTarget();
        }
        return null;
    }


    public final GroupName getGroup() {
        switch (getType()) {
            case GROUP:
                return new GroupName(getName());
            case BUG:
                return getItem().getGroup();
        }
        return null;
    }


    public final BugStatus getState() {
        switch (getType()) {
            case BUG:
                return getItem().getState();
        }
        // ROOT, VERSION and GROUP nodes all read the state combined from their children; with no
        // children it stays CLOSED.
        DependencyTreeModel.refreshDerived(model);
        return dependency.state;
    }

    public final Resolution getResolution() {
        switch (getType()) {
            case GROUP:
                // Groups have no resolution of their own: a derived RESOLVED state reports FIXED,
                // and anything else reports NONE.
                return getState() == BugStatus.RESOLVED
                ? Resolution.FIXED
                : Resolution.NONE;
            case BUG:
                return getItem().getResolution();
        }
        return Resolution.NONE;
    }


    public final int getPriority() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                // Lowest priority among unfinished children, or 0 when there are none.
                return dependency.priority;
            case BUG:
                return getItem().getPriority();
        }
        return 0;
    }


    public final Severity getSeverity() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.severity;
            case BUG:
                return getItem().getSeverity();
        }
        return null;
    }

    public final Component getComponent() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.component;
            case BUG:
                return getItem().getComponent();
        }
        return null;
    }

    public final double getEstimate() {
        switch (getType()) {
            case BUG:
                return getItem().getEstimate();
        }
        // Container estimates and times are sums over all children, finished ones included.
        DependencyTreeModel.refreshDerived(model);
        return dependency.estimate;
    }

    public final double getTimeLeft() {
        switch (getType()) {
            case BUG:
                return getItem().getTimeLeft();
        }
        DependencyTreeModel.refreshDerived(model);
        return dependency.timeLeft;
    }

    public final double getTimeSpent() {
        switch (getType()) {
            case BUG:
                return getItem().getTimeSpent();
        }
        DependencyTreeModel.refreshDerived(model);
        return dependency.timeSpent;
    }

    public final double getTotalEstimate() {
        // Takes the larger of logged work and estimate: left 3 plus spent 2 against an estimate of
        // 8 gives 8, while left 6 plus spent 4 gives 10.
        double total = getTimeLeft() + getTimeSpent();
        return total < getEstimate() ? getEstimate() : total;
    }

    public final boolean isChanged() {
        // Bug nodes report their own issue; containers report true as soon as any descendant
        // reports a change.
        if (item != null)
            return item.isChanged();
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            if (subtree.isChanged())
                return true;
        }
        return false;
    }

    public final void setName(String name) {
        // Only groups can be renamed, and each direct bug child is moved to the new group name so
        // its issue matches the label; on other node types the call does nothing.
        if (getType() == NodeType.GROUP) {
            for (Iterator i = children.iterator(); i.hasNext();) {
                PlanNode child = (PlanNode) i.next();
                if (child.getItem() != null)
                    child.getItem().setGroup(new GroupName(name));
            }
            dependency.label = name.toString();
        }
    }

    public final void setComponent(Component component) {
        // Applies to this node's issue if it has one and then to every issue below it, so calling
        // it on a version or group changes all its bugs. Unlike setEstimate, it does not mark the
        // model stale.
        if (item != null) {
            // Modify the actual bugreport
            item.setComponent(component);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setComponent(component);
        }

    }

    public final void setSummary(String title) {
        if (item != null) {
            item.setSummary(title);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setSummary(title);
        }
    }

    public final void setVersion(Version target) {
        if (item != null) {
            item.setVersion(target);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setVersion(target);
        }
    }

    public final void setSeverity(Severity priority) {
        if (item != null) {
            item.setSeverity(priority);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setSeverity(priority);
        }
    }

    public final void setEstimate(double estimate, String comment) {
        if (item != null) {
            item.setEstimate(estimate);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setEstimate(estimate, comment);
        }
        // Estimates feed every derived total, so each node in the walk marks the model stale.
        DependencyTreeModel.setStale(model, true);
    }

    public final void setComment(String reason) {
        // Null changes nothing, and a bug whose comment already matches is left alone; containers
        // always pass the text on to their children.
        if (reason == null || (item != null && reason.equals(item.getComment())))
            return;
        if (item != null) {
            item.setComment(reason);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setComment(reason);
        }
    }

    // Accessors

    public final IssueChange getItem() {
        return item;
    }

    // Tree Structure

    public final PlanNode getParent() {
        return parent;
    }

    public final List<PlanNode> getChildren() {
        // Bug nodes have a null list, so they report an empty, unmodifiable list instead.
        return children == null ? Collections.EMPTY_LIST : children;
    }

    public final PlanNode getChild(int i) {
        // Unlike the other child accessors, this reads the list directly, so it needs a non-bug
        // node and an index in range.
        return (PlanNode) children.get(i);
    }

    public final int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public final int indexOfChild(Object child) {
        // Returns -1 both for bug nodes and for nodes that are not children; matching is by
        // identity because equals is identity.
        return children == null ? -1 : children.indexOf(child);
    }

    public final TreePath addChild(PlanNode child, boolean mutate) {
        // Appends at the end, so with mutate set a bug added this way starts at the current last
        // child's priority plus one.
        return insertChild(child, getChildCount(), mutate);
    }

    public final TreePath insertChild(PlanNode child, int index,
                                      boolean mutate) {
        // The child is placed in the list and gets its parent before any path or priority is
        // computed, since both read the updated tree.
        children.add(index, child);
        DependencyTreeModel.setStale(model, true);
        child.parent = this;
        // An unattached group has no path yet, so the path is only built for a mutation.
        TreePath parentPath = mutate ? getPath() : null;
        if (mutate) {
            if (child.item != null) {
                // A bug takes the priority of the sibling just before it plus one, or 1 at index
                // 0: inserting after a sibling of priority 4 gives 5. The renumbering below may
                // still raise or clamp that value.
                int priority = 0;
                if (index > 0) {
                    PlanNode prev = (PlanNode) children.get(index - 1);
                    priority = prev.getPriority();
                }
                child.item.setPriority(priority + 1);
            }
            // Renumbers the whole tree from the root so that priorities stay ordered after the
            // insertion.
            DependencyTreeModel.getRootNode(model).renumberPriorities(0, 0);
            // Listeners receive the parent's path and the new index; the returned path is that
            // same path extended by the child.
            TreeModelEvent ev = new TreeModelEvent(this, parentPath,
                                                   new int[]{index},
                                                   new Object[]{child});
            for (TreeModelListener listener : model.getTreeModelListeners()) {
                listener.treeNodesInserted(ev);
            }
        }
        // Without mutate the node is attached without events or renumbering, and null is returned.
        return mutate ? parentPath.pathByAddingChild(child) : null;
    }

    public final void removeChild(PlanNode child, boolean mutate) {
        // A node that is not a child is ignored. Otherwise it is detached and removal listeners
        // get its former index; priorities are not renumbered here.
        int index = children.indexOf(child);
        if (index >= 0) {
            children.remove(index);
            DependencyTreeModel.setStale(model, true);
            child.parent = null;
            TreeModelEvent ev = new TreeModelEvent(this, getPath(),
                                                   new int[]{index},
                                                   new Object[]{child});
            for (TreeModelListener listener : model.getTreeModelListeners()) {
                listener.treeNodesRemoved(ev);
            }
        }
    }

    /**
     * Paths assume a fixed depth: the root, then a version directly under it, then a group under
     * that version. Bug nodes get null.
     */
    public final TreePath getPath() {
        switch (getType()) {
            case ROOT:
                return new TreePath(new Object[]{DependencyTreeModel.getRootNode(model)});
            case VERSION:
                return new TreePath(new Object[]{DependencyTreeModel.getRootNode(model), this});
            case GROUP:
                return new TreePath(new Object[]{DependencyTreeModel.getRootNode(model), getParent(),
                                                 this});
        }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        // Identity equality keeps distinct nodes with equal content apart in child lists and tree
        // events.
        return o == this;
    }


    public final int compareNodes(PlanNode n1, PlanNode n2) {
        // Two versions compare by their version values. Otherwise unfinished nodes come before
        // finished ones, and ties fall to priority, lower first, so an unfinished node of priority
        // 5 sorts before a finished node of priority 1.
        if (n1.getType() == n2.getType() && n1.getType() == NodeType.VERSION) {
            Version v1 = n1.getTarget();
            Version v2 = n2.getTarget();
            return v1.compareValues(v2);
        }
        if (n1.getState().isFinished() != n2.getState().isFinished()) {
            if (!n1.getState().isFinished())
                return -1;
            else
                return 1;
        }
        if (n1.getPriority() < n2.getPriority())
            return -1;
        else if (n1.getPriority() > n2.getPriority())
            return 1;
        else
            return 0;
    }

    /**
     * Sorts depth first, each subtree before its parent's list, with this node as the comparator.
     * Collections.sort is stable, so equal nodes keep their order.
     */
    public final void sortChildren() {
        if (children != null) {
            Iterator i = children.iterator();
            while (i.hasNext()) {
                PlanNode child = (PlanNode) i.next();
                child.sortChildren();
            }
            Collections.sort(children, this);
        }
        DependencyTreeModel.setStale(model, true);
    }

    public final void accept(NodeVisitor visitor) {
        // Pre-order: the visitor sees each node before any of its descendants.
        visitor.visit(this);
        if (children != null) {
            for (Iterator i = children.iterator(); i.hasNext();) {
                PlanNode node = (PlanNode) i.next();
                node.accept(visitor);
            }
        }
    }

    private double renumberPriorities(double first, double increment) {
        // If the current project has a limit, use it, otherwise, use the
        // default value
        Product product = BugStorage.getInstance().getCurrentProduct();
        double limit = product == null
                       ? Integer.MAX_VALUE
                       : product.getLimit();
        // A child's increment never exceeds 1, whatever share its parent passes down, and a start
        // at or above the limit is pulled down to limit - 1.
        increment = increment > 1 ? 1 : increment;
        first = first >= limit ? limit - 1 : first;
        if (children != null) {
            // Only unfinished children count, so the room between the start and the limit is split
            // into one share per open child. For example, start 0, limit 100 and four open
            // children give shares of 25, and each share is capped at 1 inside the child.
            double count = 0;
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                PlanNode t = (PlanNode) i.next();
                if (!t.getState().isFinished()) {
                    count++;
                }
            }
            double next = first;
            double share = (limit - next) / count;
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                PlanNode t = (PlanNode) i.next();
                // Each version restarts numbering at 0, so priorities are relative within their
                // version.
                if (t.getType() == NodeType.VERSION)
                    next = 0;
                if (!t.getState().isFinished()) {
                    // Finished children keep their priorities and do not advance the running
                    // value.
                    next = t.renumberPriorities(next, share);
                }
            }
            DependencyTreeModel.refreshDerived(model);
            // A container returns its derived priority, the lowest among its unfinished children,
            // plus the increment.
            first = getPriority();
        }
        else if (item != null) {
            // Without a product limit, an issue's priority is never lowered: at start 3, an issue
            // of priority 7 keeps 7 and the next sibling starts at 7 plus the increment. With a
            // limit, the issue is set to the truncated start, here 3.
            if (limit == Integer.MAX_VALUE && (int) first < item.getPriority()) {
                first = item.getPriority();
            }
            else {
                item.setPriority((int) first);
                DependencyTreeModel.setStale(model, true);
            }
        }
        // The result is the start value for the next sibling.
        return first + increment;
    }

    public final void reset() {
        // Containers only recurse, and only bug leaves flush their issue.
        if (children != null) {
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                PlanNode t = (PlanNode) i.next();
                t.reset();
            }
            return;
        }
        if (item != null) {
            item.flush();
        }
    }

    public final Status getIssueStatus() {
        return statusFor(getState(), getResolution(), getTotalEstimate());
    }

    /**
     * Open or reopened issues are NEW with a total of 0 and ESTIMATED otherwise. Assigned issues
     * with a total of 0 also count as NEW. Resolved issues are RESOLVED only when FIXED and
     * REJECTED otherwise. Unlisted states fall back to NEW.
     */
    private Status statusFor(BugStatus state, Resolution resolution, double total) {
        if (state.equals(BugStatus.NEW) || state.equals(BugStatus.REOPENED))
            return total == 0 ? Status.NEW : Status.ESTIMATED;
        if (state.equals(BugStatus.ASSIGNED))
            return total == 0 ? Status.NEW : Status.ASSIGNED;
        if (state.equals(BugStatus.RESOLVED)) {
            return resolution.equals(Resolution.FIXED)
                   ? Status.RESOLVED
                   : Status.REJECTED;
        }
        if (state.equals(BugStatus.VERIFIED))
            return Status.VERIFIED;
        if (state.equals(BugStatus.CLOSED))
            return Status.CLOSED;
        return Status.NEW;
    }

    public final boolean hasStatusChanges() {
        // A container has changes if any descendant bug has them.
        if (children != null) {
            for (Iterator i = children.iterator(); i.hasNext();) {
                PlanNode child = (PlanNode) i.next();
                if (child.hasStatusChanges())
                    return true;
            }
            return false;
        }
        if (getItem() != null) {
            // Rebuilds the previous snapshot's status using the same max-of-logged-and-estimate
            // total as getTotalEstimate and compares it with the current status; a bug with no
            // previous snapshot always counts as changed.
            IssueChange prev = getItem().getPrevious();
            if (prev != null) {
                double previousTotal = Math
                        .max(prev.getTimeLeft() + prev.getTimeSpent(),
                             prev.getEstimate());
                return !getIssueStatus().equals(statusFor(prev.getState(),
                                                          prev.getResolution(),
                                                          previousTotal));
            }
            else
                return true;
        }
        return false;
    }

    /**
     * Recomputes dates, state, priority, severity, components and estimates
     * of this node from its children.
     */
    private void recomputeDerived() {
        // Each child is recomputed before it is folded in, so its cached values are current.
        PlanNode currentVersion = null;
        // Release projection starts today and moves forward one version at a time.
        double projectedTime = JulianDate.nowJulianDay();
        String firstOpened = null;
        String lastChanged = null;
        BugStatus state = BugStatus.CLOSED;
        int priority = Integer.MAX_VALUE;
        Severity severity = null;
        HashSet components = new HashSet();
        double estimate = 0;
        double timeLeft = 0;
        double timeSpent = 0;

        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.recomputeDerived();

            Dependency info = subtree.dependency;
            if (subtree.getType() == NodeType.VERSION) {
                // A closed version counts as released
                if (subtree.getState() == BugStatus.CLOSED) {
                    info.releaseState = VersionState.RELEASED;
                }
                // Otherwise, project its release date from the remaining
                // estimate
                else {
                    // Dates are chained: with a velocity of 2 and versions with 10 and then 4
                    // units left, the first lands 5 days from today and is current, and the second
                    // lands 7 days from today and is future.
                    double days = subtree.getTimeLeft() / DependencyTreeModel.getVelocity(model);
                    JulianDate next = new JulianDate(projectedTime + days);
                    projectedTime = next.getJulianDay();
                    info.releaseDate = next;

                    if (currentVersion == null) {
                        info.releaseState = VersionState.CURRENT;
                        currentVersion = subtree;
                    }
                    else {
                        info.releaseState = VersionState.FUTURE;
                    }
                }
            }

            // Dates are compared as strings, so earliest and latest depend on the text sorting in
            // time order.
            if (firstOpened == null
                || firstOpened.compareTo(subtree.getOpenedDate()) > 0) {
                firstOpened = subtree.getOpenedDate();
            }
            if (lastChanged == null || lastChanged.compareTo(subtree.getChangedDate()) < 0) {
                lastChanged = subtree.getChangedDate();
            }
            // Only unfinished children can set the minimum priority.
            if (!subtree.getState().isFinished()
                && subtree.getPriority() < priority) {
                priority = subtree.getPriority();
            }
            // Keeps the highest severity according to compareValues.
            if (severity == null
                || severity.compareValues(subtree.getSeverity()) < 0) {
                severity = subtree.getSeverity();
            }
            if (subtree.getComponent() != null) {
                components.add(subtree.getComponent());
            }
            estimate += subtree.getEstimate();
            timeLeft += subtree.getTimeLeft();
            timeSpent += subtree.getTimeSpent();
            // The combined state only moves up the order CLOSED, VERIFIED, RESOLVED, ASSIGNED,
            // NEW, so NEW from any child is final. For example, children CLOSED, RESOLVED as
            // rejected, then ASSIGNED take it from CLOSED to VERIFIED to ASSIGNED.
            BugStatus s = subtree.getState();
            // Derive the combined state from the children's states
            if (s.equals(BugStatus.NEW) || s.equals(BugStatus.REOPENED))
                state = BugStatus.NEW;
            else if (state.equals(BugStatus.RESOLVED)) {
                if (s.equals(BugStatus.ASSIGNED)) {
                    state = BugStatus.ASSIGNED;
                }
            }
            else if (state.equals(BugStatus.VERIFIED)) {
                // From VERIFIED, a resolved child raises the state only when it is FIXED, while
                // from CLOSED any successful resolution does.
                if (s.equals(BugStatus.ASSIGNED)) {
                    state = BugStatus.ASSIGNED;
                }
                else if (s.equals(BugStatus.RESOLVED)
                         && subtree.getResolution().equals(Resolution.FIXED)) {
                    state = BugStatus.RESOLVED;
                }
            }
            else if (state.equals(BugStatus.CLOSED)) {
                if (s.equals(BugStatus.ASSIGNED)) {
                    state = BugStatus.ASSIGNED;
                }
                else if (s.equals(BugStatus.RESOLVED)
                         && subtree.getResolution().isSuccessful()) {
                    state = BugStatus.RESOLVED;
                }
                else if (s.equals(BugStatus.RESOLVED)
                         && subtree.getResolution().isRejected()) {
                    state = BugStatus.VERIFIED;
                }
                else if (s.equals(BugStatus.VERIFIED)) {
                    state = BugStatus.VERIFIED;
                }
            }
        }

        // Bug nodes have neither a Dependency nor children, so for them the whole pass does
        // nothing.
        if (dependency != null) {
            dependency.lastChanged = lastChanged;
            dependency.firstOpened = firstOpened;
            dependency.state = state;
            // With no open child, the priority is stored as 0 instead of the sentinel.
            dependency.priority = priority == Integer.MAX_VALUE ? 0 : priority;
            dependency.severity = severity;
            // This is built from the text of the set of distinct child components. With no
            // children the text is "[]".
            dependency.component = new Component(components.toString());
            dependency.estimate = estimate;
            dependency.timeLeft = timeLeft;
            dependency.timeSpent = timeSpent;
        }
    }

    public final JulianDate getReleaseDate() {
        DependencyTreeModel.refreshDerived(model);
        return dependency.releaseDate;
    }

    public final VersionState getReleaseStatus() {
        DependencyTreeModel.refreshDerived(model);
        return dependency.releaseState;
    }

    public final void resolve(double spent, String comment) {
        // Each action below needs a bug node, since it acts on the issue; each records its comment
        // through setComment and then marks the model stale.
        item.markFixed(spent);
        setComment(comment);
        DependencyTreeModel.setStale(model, true);
    }

    public final void reject(double spent, String comment,
                                  ResolutionKind kind, int duplicateId) {
        item.resolve(spent, kind, duplicateId);
        setComment(comment);
        DependencyTreeModel.setStale(model, true);
    }

    public final void logWork(double left, double spent, String comment) {
        item.logWork(left, spent);
        setComment(comment);
        DependencyTreeModel.setStale(model, true);
    }

    public final void verify() {
        item.advanceState();
        DependencyTreeModel.setStale(model, true);
    }

    public final void close() {
        item.closeIfDone();
        DependencyTreeModel.setStale(model, true);
    }

    public final void reopen(double left, String comment) {
        item.startProgress(left);
        setComment(comment);
        DependencyTreeModel.setStale(model, true);
    }

    public final void assign(User assignee, double spent, double left,
                              String comment) {
        item.assign(assignee, spent, left);
        setComment(comment);
        DependencyTreeModel.setStale(model, true);

    }

    public final void setGroup(GroupName group) {
        // Changes only the issue's field, and this node stays where it is in the tree.
        item.setGroup(group);
        DependencyTreeModel.setStale(model, true);
    }

    public final void setTarget(Version version) {
        item.setTarget(version);
        DependencyTreeModel.setStale(model, true);
    }

    public final void revert() {
        item.revertToPrevious();
        DependencyTreeModel.setStale(model, true);
    }

    /**
     * Comparator entry point used by sortChildren; both arguments must be PlanNode instances.
     */
    public final int compare(Object arg0, Object arg1) {
        PlanNode node1 = (PlanNode) arg0;
        PlanNode node2 = (PlanNode) arg1;
        return compareNodes(node1, node2);
    }

    /**
     * Recomputes the derived values of the given node.
     */
    static final void updateDerived(PlanNode node) {
        // Gives static code in the package a way to start the private recursion on a node.
        node.recomputeDerived();
    }

}
