/*
 * Styles each row of the bug tree table from the PlanNode behind it. Version rows get a
 * background, a foreground and the title font by release status, and other rows get a foreground
 * and the bold font by issue status. The same Component is changed in place and returned.
 */
package com.nj.bugeye;

import java.awt.Color;
import java.awt.Component;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;

import app.model2.NodeType;
import app.model2.PlanNode;

class BugRowHighlighter extends AbstractHighlighter {

    BugRowHighlighter(BugEye bugeye) {
        bugEye = bugeye;
    }

    @Override
    protected final Component doHighlight(Component component,
            ComponentAdapter componentadapter) {
        PlanNode plannode = (PlanNode) BugEye.getBugTable(bugEye).getNodeForRow(
                componentadapter.row);
        // A row with no node is returned unstyled.
        if (plannode != null)
            if (plannode.getType() == NodeType.VERSION) {
                // A release status not listed here keeps the renderer's current colours but still
                // gets the title font.
                switch (plannode.getReleaseStatus()) {
                case RELEASED:
                    component.setBackground(Colors.grayColor);
                    component.setForeground(Color.lightGray);
                    break;

                case CURRENT:
                    component.setBackground(Colors.greenColor);
                    component.setForeground(Color.white);
                    break;

                case FUTURE:
                    component.setBackground(Colors.blueColor);
                    component.setForeground(Color.white);
                    break;
                }
                component.setFont(BugEye.getTitleFont(bugEye));
            } else {
                // NEW shows red and the four finished states grey; any other status keeps its
                // colour but still gets the bold font.
                switch (plannode.getIssueStatus()) {
                case NEW:
                    component.setForeground(Colors.redColor);
                    break;

                case RESOLVED:
                case REJECTED:
                case VERIFIED:
                case CLOSED:
                    component.setForeground(Colors.grayColor);
                    break;
                }
                component.setFont(BugEye.getBoldFont(bugEye));
            }
        return component;
    }

    final BugEye bugEye;
}
