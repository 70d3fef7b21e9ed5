/*
 * Tree cell renderer that lets the default renderer set up the label, then replaces its icon and
 * text by node type. A bug gets a blocker, enhancement or plain bug icon, and a group gets the
 * group icon. iconFor adds a status overlay to both. A changed node gets a dirty overlay on top of
 * whatever icon was chosen. The root shows no text.
 */
package app.render;

import app.model2.NodeType;
import app.model2.PlanNode;
import app.ui.IconUtil;

import com.nj.bugeye.Icons;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeRenderer
    extends DefaultTreeCellRenderer
{
    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean isLeaf, int row, boolean hasFocus)
    {
        PlanNode node = (PlanNode)value;

        // The superclass call comes first so its selection colors and defaults are set, and the
        // icon and text set below override its choices.
        Component result = super.getTreeCellRendererComponent(tree, value, selected, expanded, isLeaf, row, hasFocus);

        // Default to application icon.
        Icon icon = Icons.APP_ICON;

        switch (node.getType())
        {
            case ROOT:
                this.setText("");
                break;
            case VERSION:
                icon = Icons.NODE_VERSION_ICON;
                break;
            case GROUP:
                this.setBorder(BorderFactory.createEmptyBorder());
                icon = IconUtil.overlay(Icons.NODE_GROUP_ICON, iconFor(node));
                break;
            case BUG:
                this.setBorder(BorderFactory.createEmptyBorder());
                ImageIcon baseIcon;
                // Blocker is checked before enhancement, so a node that is both gets the blocker
                // icon.
                if (node.isBlocker())
                {
                    baseIcon = Icons.NODE_BLOCKER_ICON;
                }
                else if (node.isEnhancement())
                {
                    baseIcon = Icons.NODE_ENHANCEMENT_ICON;
                }
                else
                {
                    baseIcon = Icons.NODE_BUG_ICON;
                }
                icon = IconUtil.overlay(baseIcon, iconFor(node));
                break;
        }

        if (node.isChanged())
        {
            // Applied last, so the dirty mark sits above any status overlay and appears on version
            // and root icons too.
            icon = IconUtil.overlay(icon, Icons.OVERLAY_DIRTY_ICON);
        }

        this.setIcon(icon);
        this.setText(node.getType() == NodeType.ROOT ? "" : node.getName());

        return result;
    }

    /**
     * ESTIMATED and ASSIGNED both show the estimated overlay while no time is spent, and the
     * assigned overlay once any is. Statuses not listed, such as NEW, return null.
     */
    private ImageIcon iconFor(PlanNode node)
    {
        switch (node.getIssueStatus())
        {
            case ESTIMATED:
            case ASSIGNED:
                if (node.getTimeSpent() == 0)
                {
                    return Icons.OVERLAY_ESTIMATED_ICON;
                }
                else
                {
                    return Icons.OVERLAY_ASSIGNED_ICON;
                }
            case RESOLVED:
                return Icons.OVERLAY_RESOLVED_ICON;
            case REJECTED:
                return Icons.OVERLAY_REJECTED_ICON;
            case VERIFIED:
                return Icons.OVERLAY_VERIFIED_ICON;
            case CLOSED:
                return Icons.OVERLAY_CLOSED_ICON;
        }
        return null;
    }
}
