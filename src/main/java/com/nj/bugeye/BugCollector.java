package com.nj.bugeye;

import java.util.ArrayList;

import app.model2.NodeVisitor;
import app.model2.PlanNode;

/**
 * Collects the items of <i>selected</i> bugs in a tree, optionally only the
 * <i>changed</i> ones, into the provided list.
 */
class BugCollector implements NodeVisitor {
    /**
     * Fills the caller's list in place with items, not nodes. A node visited twice is added twice.
     */
    BugCollector(BugEye bugeye, boolean flag,
                 ArrayList arraylist) {
        bugEye = bugeye;
        tasks = arraylist;
        onlyChanged = flag;
    }

    public final void visit(PlanNode plannode) {
        switch (plannode.getType()) {
            // Only changed BUG nodes are considered. When onlyChanged is set, bugs without a
            // state change are skipped.
            case BUG:
                if (plannode.isChanged()
                        && (!onlyChanged || plannode.hasStatusChanges()))
                    tasks.add(plannode.getItem());
                break;
        }
    }

    private final boolean onlyChanged;
    private final ArrayList tasks;
    final BugEye bugEye;
}
