/*
 * Paints the status column for plan nodes. For a bug node it paints two half-width action buttons,
 * and the labels and colors depend on the issue status. For a group node it paints nothing and
 * shows the status name as centered label text. The partCount and paintParts overrides cast the
 * row object to PlanNode and pass it to partCountFor and drawStatus. partCountFor reports two
 * parts for a bug, and these match the hover indexes 0 and 1 that drawRoundRect uses to outline
 * the left or right button.
 */
package app.render;

import app.model2.NodeType;
import app.model2.PlanNode;
import app.ui.ConfigurableTreeTable;
import app.ui.HoverCellRenderer;

import com.nj.bugeye.Colors;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;

/**
 * Base renderer that draws status buttons for nodes.
 */
public abstract class StatusRenderer
    extends HoverCellRenderer
{
    public StatusRenderer(ConfigurableTreeTable t)
    {
	super(t);
    }

    /**
     * Returns true only after painting a bug node's buttons. A null node returns false. A group
     * node also returns false, after setting the centered status name as the label text.
     */
    protected final boolean drawStatus(Graphics g, int width, int height, PlanNode node, int hoverIndex)
    {
        if (node == null)
        {
            return false;
        }

        if (node.getType() == NodeType.BUG)
        {
            // Each button is half the width less 2. With a width of 100, the left spans x 1 to 49
            // and the right spans x 51 to 99, leaving a gap between them.
            String leftText = null;
            String rightText = null;
            Color leftColor = null;
            Color rightColor = null;

            // A status with no left action (ESTIMATED, CLOSED) leaves leftText null, so
            // drawRoundRect skips that half and it stays blank.
            switch (node.getIssueStatus())
            {
                case NEW:
                    leftText = "Reject";
                    leftColor = Colors.grayColor;
                    rightText = "Estimate";
                    rightColor = Colors.redColor;
                    break;
                case ESTIMATED:
                    rightText = "Start";
                    rightColor = Colors.blueColor;
                    break;
                case ASSIGNED:
                    leftText = "Reject";
                    leftColor = Colors.grayColor;
                    rightText = "Resolve";
                    rightColor = Colors.blueColor;
                    break;
                case RESOLVED:
                    leftText = "Reopen";
                    leftColor = Colors.grayColor;
                    rightText = "Verify";
                    rightColor = Colors.greenColor;
                    break;
                case REJECTED:
                case VERIFIED:
                    leftText = "Reopen";
                    leftColor = Colors.grayColor;
                    rightText = "Close";
                    rightColor = Colors.greenColor;
                    break;
                case CLOSED:
                    rightText = "Reopen";
                    rightColor = Colors.grayColor;
                    break;
            }

            // Draw the left-hand button.
            drawRoundRect(g,
                          1, 1,
                          width / 2 - 2, height - 2,
                          leftText, leftColor, hoverIndex);

            // Draw the right-hand button.
            drawRoundRect(g,
                          width / 2 + 1, 1,
                          width / 2 - 2, height - 2,
                          rightText, rightColor, hoverIndex);
            return true;
        }
        else
        {
            // Draw a status string.
            if (node.getType() == NodeType.GROUP)
            {
                this.setHorizontalAlignment(SwingConstants.CENTER);
                setText(node.getIssueStatus().name());
            }
        }

        return false;
    }

    /**
     * Two hoverable parts for a bug, left and right button; any other node type has none.
     */
    protected final int partCountFor(PlanNode node)
    {
        // If the thing is a bug it has a special status.
        if (node.getType() == NodeType.BUG)
        {
            return 2;
        }

        return 0;
    }

    /**
     * A null text means no action, so the fill, outline and label are all skipped.
     */
    private void drawRoundRect(Graphics g,
                               int x, int y,
                               int width, int height,
                               String text, Color color, int hoverIndex)
    {
        if (text != null)
        {
            g.setColor(color);
            g.fillRoundRect(x, y, width, height, 3, 3);

            // The sides are told apart by x, since the left button always starts at 1. Hover index 0
            // outlines the left, 1 the right, and any other value neither.
            if ((hoverIndex == 0 && x == 1)
                || (hoverIndex == 1 && x != 1))
            {
                g.setColor(Color.black);
                // The outline extends one pixel past the fill on every side.
                g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 5, 5);
            }

            FontMetrics metrics = g.getFontMetrics();
            Rectangle2D bounds = metrics.getStringBounds(text, g);
            g.setColor(Color.white);
            // Subtracting the text bounds' center from the button's midpoint centers the text
            // horizontally. The baseline is the max ascent plus half the spare height: a height of
            // 20, a font height of 14 and an ascent of 11 give y + 11 + 3.
            g.drawString(text,
                         x+1 + width/2 - (int)bounds.getCenterX(),
                         y + metrics.getMaxAscent() + (height - metrics.getHeight()) / 2);
        }
    }

    @Override
    protected final int partCount(Object object)
    {
        // A row object that is not a PlanNode throws ClassCastException here.
        return partCountFor((PlanNode)object);
    }

    @Override
    protected final boolean paintParts(Graphics g, int width, int height, Object object, int hoverIndex)
    {
        return drawStatus(g, width, height, (PlanNode)object, hoverIndex);
    }
}
