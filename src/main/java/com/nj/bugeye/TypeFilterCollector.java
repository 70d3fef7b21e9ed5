/*
 * A NodeVisitor that adds each visited node whose type equals the one given at construction to the
 * caller's HashSet, where a node equal to one already held is not added again.
 */
package com.nj.bugeye;

import java.util.HashSet;

import app.model2.NodeType;
import app.model2.NodeVisitor;
import app.model2.PlanNode;

/**
 * Collects nodes matching a specified type.
 */
class TypeFilterCollector implements NodeVisitor {
    TypeFilterCollector(BugEye bugeye, NodeType nodetype,
                        HashSet hashset) {
        bugEye = bugeye;
        type = nodetype;
        results = hashset;
    }

    public final void visit(PlanNode plannode) {
        if (plannode.getType() == type)
            results.add(plannode);
    }

    private final NodeType type;
    private final HashSet results;
    final BugEye bugEye;
}
