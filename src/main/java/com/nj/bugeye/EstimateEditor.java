package com.nj.bugeye;

import javax.swing.JOptionPane;

import app.model2.NodeType;
import app.model2.PlanNode;
import app.render.BarRenderer;
import app.ui.ConfigurableTreeTable;

/**
 * Bar renderer that opens the work editor when a part of the bar is chosen, based on the node
 * type.
 */
class EstimateEditor extends BarRenderer {
    EstimateEditor(BugEye bugeye, ConfigurableTreeTable configurabletreetable) {
        super(configurabletreetable);
        bugEye = bugeye;
    }

    protected final void confirmEstimate(PlanNode plannode, int i) {
        // Version nodes never open the work editor.
        if (plannode.getType() == NodeType.VERSION)
            return;
        // Group nodes need a YES in the confirm dialog first. All other types go straight to
        // editWork. The value i is not used.
        if (plannode.getType() != NodeType.GROUP
                || JOptionPane
                        .showConfirmDialog(
                                this,
                                "Estimates for the group will be evenly distributed to all contained tasks!\nAre you sure you wish to do this?") == JOptionPane.YES_OPTION)
            BugEye.editWork(bugEye);
    }

    @Override
    protected final void selectPart(Object obj, int i) {
        confirmEstimate((PlanNode) obj, i);
    }

    final BugEye bugEye;
}
