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
import app.model.Component2;
import app.model.ComponentName;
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
    IssueChange item;
    NodeType type;
    PlanNode parent;
    ArrayList children;
    private Dependency dependency;
    final DependencyTreeModel model;

    /**
     * Container nodes (root, version, group) own a children list and a dependency that holds their
     * derived values. The assert rejects BUG only when assertions are enabled.
     */
    public PlanNode(DependencyTreeModel dependencyTree, NodeType ver,
                    String version) {
        assert (ver != NodeType.BUG);
        this.model = dependencyTree;
        children = new ArrayList();
        dependency = new Dependency(dependencyTree, version);
        type = ver;
    }

    /**
     * Bug nodes are leaves: children and dependency stay null, and every value comes from the
     * item.
     */
    public PlanNode(DependencyTreeModel dependencyTree, IssueChange report) {
        this.model = dependencyTree;
        item = report;
        type = NodeType.BUG;
    }

    public final boolean isEditable() {
        switch (getType()) {
            case BUG:
                return getItem().getSeverity().isEnhancement();
            default:
                return false;
        }
    }

    public final boolean isDeletable() {
        switch (getType()) {
            case BUG:
                return getItem().getSeverity().isBlocker();
            default:
                return false;
        }
    }

    public final String getName() {
        if (getType() == NodeType.BUG)
            return Integer.toString(item.getRevision());
        else
            return dependency.label;
    }

    public final NodeType getType() {
        return type;
    }


    public final String getTitle() {
        switch (getType()) {
            case BUG:
                return getItem().getComment();
        }
        return "";
    }

    public final String getStatusText() {
        switch (getType()) {
            case VERSION:
                switch (getReleaseStatus()) {
                    case RELEASED:
                        return "Released";
                    case CURRENT:
                        // Keeps only the first 11 characters of the formatted date, so format()
                        // must return at least that many.
                        return "Current (Projected Release: " + getReleaseDate().format()
                                .substring(0, 11) + ")";
                    case FUTURE:
                        return "Future (Earliest Release: " + getReleaseDate().format()
                                .substring(0, 11) + ")";
                }
                return "?";

            case GROUP:
                return getChildCount() == 1 ? "(1 Item)" : "("
                        + getChildCount() + " Items)";
            case BUG:
                return getItem().getSummary();
        }
        return "?";
    }

    public final String getEndDate() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.version == null ? "" : dependency.version;
            case BUG:
                return getItem().getTimeText();
        }
        return "";
    }

    public final String getStartDate() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.scope == null ? "" : dependency.scope;
            case BUG:
                return getItem().getProjectName();
        }
        return "";
    }

    public final Version getSummary() {
        switch (getType()) {
            case VERSION:
                return new Version(getName());
            case GROUP:
                // A group takes its version from its parent version node.
                return parent.getSummary();
            case BUG:
                return getItem().getTarget();
        }
        return null;
    }


    public final ComponentName getNote() {
        switch (getType()) {
            case GROUP:
                return new ComponentName(getName());
            case BUG:
                return getItem().getGroup();
        }
        return null;
    }


    public final BugStatus getState() {
        switch (getType()) {
            case BUG:
                return getItem().getValue();
        }
        DependencyTreeModel.refreshDerived(model);
        return dependency.license;
    }

    public final Resolution getResolution() {
        switch (getType()) {
            case GROUP:
                return getState() == BugStatus.RESOLVED
                ? Resolution.FIXED
                : Resolution.NONE;
            case BUG:
                return getItem().getResolution();
        }
        return Resolution.NONE;
    }


    public final int getRank() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.priority;
            case BUG:
                return getItem().getPriority();
        }
        return 0;
    }


    public final Severity getPriority() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.status;
            case BUG:
                return getItem().getSeverity();
        }
        return null;
    }

    public final Component2 getLabelSet() {
        switch (getType()) {
            case GROUP:
                DependencyTreeModel.refreshDerived(model);
                return dependency.kind;
            case BUG:
                return getItem().getComponent();
        }
        return null;
    }

    public final double getEstimateMin() {
        switch (getType()) {
            case BUG:
                return getItem().getEstimate();
        }
        DependencyTreeModel.refreshDerived(model);
        return dependency.minWeight;
    }

    public final double getEstimateValue() {
        switch (getType()) {
            case BUG:
                return getItem().getTimeLeft();
        }
        DependencyTreeModel.refreshDerived(model);
        return dependency.maxWeight;
    }

    public final double getEstimateMax() {
        switch (getType()) {
            case BUG:
                return getItem().getTimeSpent();
        }
        DependencyTreeModel.refreshDerived(model);
        return dependency.weight;
    }

    public final double getTotalEstimate() {
        // Remaining plus spent, but never below the estimate. Example: 3 + 2 with an estimate of 8
        // gives 8, and with an estimate of 4 gives 5.
        double wt = getEstimateValue() + getEstimateMax();
        return wt < getEstimateMin() ? getEstimateMin() : wt;
    }

    public final boolean isChanged() {
        if (item != null)
            return item.isChanged();
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            if (subtree.isChanged())
                return true;
        }
        return false;
    }

    public final void setName(String version) {
        // Renaming a group also moves every child item into the group of the new name, keeping
        // items consistent with their node's label.
        if (getType() == NodeType.GROUP) {
            for (Iterator i = children.iterator(); i.hasNext();) {
                PlanNode child = (PlanNode) i.next();
                if (child.getItem() != null)
                    child.getItem().setGroup(new ComponentName(version));
            }
            dependency.label = version.toString();
        }
    }

    public final void setComponent(Component2 set) {
        if (item != null) {
            // Modify the actual bugreport
            item.setComponent(set);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setComponent(set);
        }

    }

    public final void setTitle(String title) {
        if (item != null) {
            item.setSummary(title);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setTitle(title);
        }
    }

    public final void setSummary(Version target) {
        if (item != null) {
            item.setVersion(target);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setSummary(target);
        }
    }

    public final void setPriority(Severity priority) {
        if (item != null) {
            item.setSeverity(priority);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setPriority(priority);
        }
    }

    public final void setEstimate(double weight, String reason) {
        if (item != null) {
            item.setEstimate(weight);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setEstimate(weight, reason);
        }
        DependencyTreeModel.setAppend(model, true);
    }

    public final void setDescription(String reason) {
        // Null or unchanged text is ignored, so no change is recorded for it.
        if (reason == null || (item != null && reason.equals(item.getComment())))
            return;
        if (item != null) {
            item.setComment(reason);
        }
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            subtree.setDescription(reason);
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
        // Bug nodes report an empty list, so the recursive setters and walks stop at them.
        return children == null ? Collections.EMPTY_LIST : children;
    }

    public final PlanNode getChild(int i) {
        return (PlanNode) children.get(i);
    }

    public final int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public final int indexOfChild(Object child) {
        return children == null ? -1 : children.indexOf(child);
    }

    public final TreePath addChild(PlanNode child, boolean mutate) {
        return insertChild(child, getChildCount(), mutate);
    }

    public final TreePath insertChild(PlanNode child, int index,
                                      boolean mutate) {
        children.add(index, child);
        DependencyTreeModel.setAppend(model, true);
        child.parent = this;
        // An unattached group has no path yet, so the path is only built for a mutation.
        TreePath parentPath = mutate ? getPath() : null;
        if (mutate) {
            if (child.item != null) {
                // The new item's priority is one more than the sibling before it, or 1 at index 0.
                // The child is already in the list, so index - 1 is its predecessor.
                int priority = 0;
                if (index > 0) {
                    PlanNode prev = (PlanNode) children.get(index - 1);
                    priority = prev.getRank();
                }
                child.item.setPriority(priority + 1);
            }
            // Priorities are then renumbered from the root before listeners are told about the
            // insert.
            DependencyTreeModel.getRootNode(model).allocateEstimate(0, 0);
            TreeModelEvent ev = new TreeModelEvent(this, parentPath,
                                                   new int[]{index},
                                                   new Object[]{child});
            for (TreeModelListener listener : model.getTreeModelListeners()) {
                listener.treeNodesInserted(ev);
            }
        }
        return mutate ? parentPath.pathByAddingChild(child) : null;
    }

    public final void removeChild(PlanNode child, boolean mutate) {
        // The index is taken before removal because the removal event must report the old
        // position.
        int index = children.indexOf(child);
        if (index >= 0) {
            children.remove(index);
            DependencyTreeModel.setAppend(model, true);
            child.parent = null;
            TreeModelEvent ev = new TreeModelEvent(this, getPath(),
                                                   new int[]{index},
                                                   new Object[]{child});
            for (TreeModelListener listener : model.getTreeModelListeners()) {
                listener.treeNodesRemoved(ev);
            }
        }
    }

    public final TreePath getPath() {
        switch (getType()) {
            case ROOT:
                return new TreePath(new Object[]{DependencyTreeModel.getRootNode(model)});
            case VERSION:
                return new TreePath(new Object[]{DependencyTreeModel.getRootNode(model), this});
            case GROUP:
                // The path assumes a group sits directly under a version, which sits under the
                // root. Bug nodes have no path and get null.
                return new TreePath(new Object[]{DependencyTreeModel.getRootNode(model), getParent(),
                                                 this});
        }
        return null;
    }

    @Override
    public final boolean equals(Object o) {
        // Identity only, so indexOf and remove on the children list match the exact node object.
        if (o == this)
            return true;
        else
            return false;
    }


    public final int compareNodes(PlanNode n1, PlanNode n2) {
        if (n1.getType() == n2.getType() && n1.getType() == NodeType.VERSION) {
            Version v1 = n1.getSummary();
            Version v2 = n2.getSummary();
            return v1.compareValues(v2);
        }
        // Versions sort by version value. Other nodes put unfinished before finished, then sort by
        // ascending rank.
        if (n1.getState().isFinished() != n2.getState().isFinished()) {
            if (!n1.getState().isFinished())
                return -1;
            else
                return 1;
        }
        if (n1.getRank() < n2.getRank())
            return -1;
        else if (n1.getRank() > n2.getRank())
            return 1;
        else
            return 0;
    }

    public final void sortChildren() {
        if (children != null) {
            Iterator i = children.iterator();
            while (i.hasNext()) {
                PlanNode child = (PlanNode) i.next();
                child.sortChildren();
            }
            // Children are sorted with this node as the Comparator, after each child has sorted
            // its own subtree.
            Collections.sort(children, this);
        }
        DependencyTreeModel.setAppend(model, true);
    }

    public final void accept(NodeVisitor visitor) {
        visitor.visit(this);
        if (children != null) {
            for (Iterator i = children.iterator(); i.hasNext();) {
                PlanNode node = (PlanNode) i.next();
                node.accept(visitor);
            }
        }
    }

    /**
     * Renumbers item priorities across the subtree and returns where the caller's numbering
     * continues. Children get consecutive priorities starting at first. Each version child
     * restarts at 0, so every version numbers its own items. Finished children are skipped and
     * keep their old priority. Example with no product: first 0 and three open bug children give
     * priorities 0, 1 and 2.
     */
    private double allocateEstimate(double first, double increment) {
        // If the current project has a limit, use it, otherwise, use the
        // default value
        Product product = BugStorage.getInstance().getCurrentProduct();
        double limit = product == null
                       ? Integer.MAX_VALUE
                       : product.getLimit();
        // The step is capped at 1, so items never skip more than one priority number because of
        // the share computed below.
        increment = increment > 1 ? 1 : increment;
        // Keeps the starting value below the product limit, so an item is never given a priority
        // equal to or above the limit.
        first = first >= limit ? limit - 1 : first;
        if (children != null) {
            double count = 0;
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                PlanNode t = (PlanNode) i.next();
                if (!t.getState().isFinished()) {
                    count++;
                }
            }
            double next = first;
            // Each unfinished child's share of the remaining range is passed as its increment.
            // With no unfinished children the loop below uses no share, so a zero count does no
            // harm.
            double w = (limit - next) / count;
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                PlanNode t = (PlanNode) i.next();
                if (t.getType() == NodeType.VERSION)
                    next = 0;
                if (!t.getState().isFinished()) {
                    next = t.allocateEstimate(next, w);
                }
            }
            DependencyTreeModel.refreshDerived(model);
            // A container's own position is its derived rank, the lowest rank among its unfinished
            // children, not the value reached by the loop.
            first = getRank();
        }
        else if (item != null) {
            // Without a product limit, an item that already sits further down keeps its priority,
            // and numbering continues from it. Example: first 3.0 and an item priority of 7 keep 7
            // and return 8 with a step of 1. Otherwise the value is truncated, so 2.5 is stored as
            // 2.
            if (limit == Integer.MAX_VALUE && (int) first < item.getPriority()) {
                first = item.getPriority();
            }
            else {
                item.setPriority((int) first);
                DependencyTreeModel.setAppend(model, true);
            }
        }
        return first + increment;
    }

    public final void reset() {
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
     * A zero total keeps NEW, REOPENED and ASSIGNED items at Status.NEW. A RESOLVED item that is
     * not FIXED maps to REJECTED, and any unlisted state maps to NEW.
     */
    private Status statusFor(BugStatus s, Resolution reason, double value) {
        if (s.equals(BugStatus.NEW) || s.equals(BugStatus.REOPENED))
            return value == 0 ? Status.NEW : Status.ESTIMATED;
        if (s.equals(BugStatus.ASSIGNED))
            return value == 0 ? Status.NEW : Status.ASSIGNED;
        if (s.equals(BugStatus.RESOLVED)) {
            return reason.equals(Resolution.FIXED)
                   ? Status.RESOLVED
                   : Status.REJECTED;
        }
        if (s.equals(BugStatus.VERIFIED))
            return Status.VERIFIED;
        if (s.equals(BugStatus.CLOSED))
            return Status.CLOSED;
        return Status.NEW;
    }

    public final boolean hasChanges() {
        if (children != null) {
            for (Iterator i = children.iterator(); i.hasNext();) {
                PlanNode btanode = (PlanNode) i.next();
                if (btanode.hasChanges())
                    return true;
            }
            return false;
        }
        if (getItem() != null) {
            IssueChange prev = getItem().getPrevious();
            // An item with no previous state always counts as changed.
            if (prev != null) {
                // The previous total uses the same rule as getTotalEstimate. Only a change in the
                // derived Status counts, not edits to other fields.
                double valueTime = Math
                        .max(prev.getTimeLeft() + prev.getTimeSpent(),
                             prev.getEstimate());
                return !getIssueStatus().equals(statusFor(prev.getValue(),
                                                          prev.getResolution(),
                                                          valueTime));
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
        PlanNode releasing = null;
        double projectedTime = JulianDate.nowJulianDay();
        String version = null;
        String scope = null;
        // Starts at CLOSED, so a node with no children reads as CLOSED, and a version with no
        // children counts as released. Children can only raise the state, in the order NEW, then
        // ASSIGNED, RESOLVED, VERIFIED, CLOSED. One NEW or REOPENED child makes the whole node
        // NEW.
        BugStatus lic = BugStatus.CLOSED;
        int priority = Integer.MAX_VALUE;
        Severity status = null;
        HashSet labels = new HashSet();
        double avg = 0;
        double avgPc = 0;
        double sig = 0;

        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            PlanNode subtree = (PlanNode) i.next();
            // Children are recomputed first, so their dependency values are current before this
            // node reads them.
            subtree.recomputeDerived();

            Dependency info = subtree.dependency;
            if (subtree.getType() == NodeType.VERSION) {
                // A closed version counts as released
                if (subtree.getState() == BugStatus.CLOSED) {
                    info.source = VersionState.RELEASED;
                }
                // Otherwise, project its release date from the remaining
                // estimate
                else {
                    // Open versions are projected one after another from today, in child order.
                    // Example: remaining 20 with a divisor of 4 gives today + 5 days, and a
                    // following version with remaining 8 gives today + 7 days.
                    double days = subtree.getEstimateValue();
                    days = days / DependencyTreeModel.getDoubleValue(model);
                    JulianDate next = new JulianDate(projectedTime + days);
                    projectedTime = next.getJulianDay();
                    info.group = next;

                    // Only the first open version in child order is CURRENT, and later open
                    // versions are FUTURE.
                    if (releasing == null) {
                        info.source = VersionState.CURRENT;
                        releasing = subtree;
                    }
                    else {
                        info.source = VersionState.FUTURE;
                    }
                }
            }

            // Dates are compared as strings. The earliest start and latest end are only correct if
            // the text sorts in chronological order.
            if (version == null
                || version.compareTo(subtree.getStartDate()) > 0) {
                version = subtree.getStartDate();
            }
            if (scope == null || scope.compareTo(subtree.getEndDate()) < 0) {
                scope = subtree.getEndDate();
            }
            // Finished children do not affect the rank, so a node ranks by its most urgent open
            // work.
            if (!subtree.getState().isFinished()
                && subtree.getRank() < priority) {
                priority = subtree.getRank();
            }
            if (status == null
                || status.compareValues(subtree.getPriority()) < 0) {
                status = subtree.getPriority();
            }
            if (subtree.getLabelSet() != null) {
                labels.add(subtree.getLabelSet());
            }
            avg += subtree.getEstimateMin();
            avgPc += subtree.getEstimateValue();
            sig += subtree.getEstimateMax();
            BugStatus s = subtree.getState();
            // Derive the combined state from the children's states
            if (s.equals(BugStatus.NEW) || s.equals(BugStatus.REOPENED))
                lic = BugStatus.NEW;
            else if (lic.equals(BugStatus.RESOLVED)) {
                if (s.equals(BugStatus.ASSIGNED)) {
                    lic = BugStatus.ASSIGNED;
                }
            }
            else if (lic.equals(BugStatus.VERIFIED)) {
                if (s.equals(BugStatus.ASSIGNED)) {
                    lic = BugStatus.ASSIGNED;
                }
                else if (s.equals(BugStatus.RESOLVED)
                         && subtree.getResolution().equals(Resolution.FIXED)) {
                    lic = BugStatus.RESOLVED;
                }
            }
            else if (lic.equals(BugStatus.CLOSED)) {
                if (s.equals(BugStatus.ASSIGNED)) {
                    lic = BugStatus.ASSIGNED;
                }
                else if (s.equals(BugStatus.RESOLVED)
                         && subtree.getResolution().isSuccessful()) {
                    lic = BugStatus.RESOLVED;
                }
                else if (s.equals(BugStatus.RESOLVED)
                         && subtree.getResolution().isRejected()) {
                    lic = BugStatus.VERIFIED;
                }
                else if (s.equals(BugStatus.VERIFIED)) {
                    lic = BugStatus.VERIFIED;
                }
            }
        }

        if (dependency != null) {
            // The locals are crossed over here. The field read by getEndDate receives the latest
            // end date, and the one read by getStartDate receives the earliest start date.
            dependency.version = scope;
            dependency.scope = version;
            dependency.license = lic;
            // With no unfinished children the rank is 0, not Integer.MAX_VALUE.
            dependency.priority = priority == Integer.MAX_VALUE ? 0 : priority;
            dependency.status = status;
            // This is built from the text of the set of distinct child label sets. With no
            // children the text is "[]".
            dependency.kind = new Component2(labels.toString());
            dependency.minWeight = avg;
            dependency.maxWeight = avgPc;
            dependency.weight = sig;
        }
    }

    public final JulianDate getReleaseDate() {
        DependencyTreeModel.refreshDerived(model);
        return dependency.group;
    }

    public final VersionState getReleaseStatus() {
        DependencyTreeModel.refreshDerived(model);
        return dependency.source;
    }

    /**
     * This and the item actions below need a bug node, because item is used without a null check.
     */
    public final void setRemaining(double spent, String comment) {
        item.markFixed(spent);
        setDescription(comment);
        DependencyTreeModel.setAppend(model, true);
    }

    public final void setSchedule(double startTime, String milestone,
                                  ResolutionKind res, int iteration) {
        item.resolve(startTime, res, iteration);
        setDescription(milestone);
        DependencyTreeModel.setAppend(model, true);
    }

    public final void setRange(double delta, double set, String comment) {
        item.logWork(delta, set);
        setDescription(comment);
        DependencyTreeModel.setAppend(model, true);
    }

    public final void indent() {
        item.advanceState();
        DependencyTreeModel.setAppend(model, true);
    }

    public final void outdent() {
        item.closeIfDone();
        DependencyTreeModel.setAppend(model, true);
    }

    public final void setValue(double effort, String comment) {
        item.startProgress(effort);
        setDescription(comment);
        DependencyTreeModel.setAppend(model, true);
    }

    public final void setPlan(User person, double lower, double upper,
                              String comment) {
        item.assign(person, lower, upper);
        setDescription(comment);
        DependencyTreeModel.setAppend(model, true);

    }

    public final void setGroup(ComponentName projectName) {
        item.setGroup(projectName);
        DependencyTreeModel.setAppend(model, true);
    }

    public final void addSummary(Version version) {
        item.setTarget(version);
        DependencyTreeModel.setAppend(model, true);
    }

    public final void clearState() {
        item.revertToPrevious();
        DependencyTreeModel.setAppend(model, true);
    }

    public final int compare(Object arg0, Object arg1) {
        PlanNode node1 = (PlanNode) arg0;
        PlanNode node2 = (PlanNode) arg1;
        return compareNodes(node1, node2);
    }

    /**
     * Recomputes the derived values of the given node.
     */
    static final void updateDerived(PlanNode node) {
        node.recomputeDerived();
    }

}
