package com.nj.bugeye;

import java.util.ArrayList;

import app.model2.NodeVisitor;
import app.model2.PlanNode;

/**
 * Collects the items of <i>changed</i> bugs in a tree, optionally only those whose
 * <i>state</i> changed, into the provided list.
 */
class BugCollector implements NodeVisitor {
    /**
     * Fills the caller's list in place with items, not nodes. A node visited twice is added twice.
     */
    BugCollector(BugEye bugeye, boolean stateOnly,
                 ArrayList changes) {
        bugEye = bugeye;
        this.changes = changes;
        this.stateOnly = stateOnly;
    }

    public final void visit(PlanNode plannode) {
        switch (plannode.getType()) {
            // Only changed BUG nodes are considered. When stateOnly is set, bugs without a
            // state change are skipped.
            case BUG:
                if (plannode.isChanged()
                        && (!stateOnly || plannode.hasStatusChanges()))
                    changes.add(plannode.getItem());
                break;
        }
    }

    private final boolean stateOnly;
    private final ArrayList changes;
    final BugEye bugEye;
}
