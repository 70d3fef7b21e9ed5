package app.render;

import app.model2.NodeType;
import app.model2.PlanNode;
import app.ui.ConfigurableTreeTable;
import app.ui.HoverCellRenderer;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Base renderer for classes that can handle a node and draw a progress bar
 * for it.
 */
public abstract class BarRenderer
    extends HoverCellRenderer
{
    public BarRenderer(ConfigurableTreeTable t)
    {
	super(t);
    }

    /**
     * Always one part per row.
     */
    protected final int barCount(PlanNode node)
    {
        return 1;
    }

    protected final boolean drawBar(Graphics g, int width, int height, PlanNode node, int hoverIndex)
    {
        if (node == null)
        {
            return true;
        }

	int x = 1;
	int y = 1;
	width -= 3;
	height -= 3;

        // Bug rows scale against a fixed total of 16 and draw a 5-pixel bar centered vertically.
        // Height 23 leaves 20 after the margin, so y = 1 + (20 - 5) / 2 = 8.
        double total = 16;
        if (node.getType() != NodeType.BUG)
        {
            total = node.getTotalEstimate();
        }
        else
        {
            y += (height - 5) / 2;
            height = 5;
        }
        
        // Nothing is drawn for a zero total; this also keeps factor finite.
        if (total == 0)
        {
            return true;
        }

        // Pixels per estimate unit. Width 103 leaves 100 after the margin; with a total of 20 that
        // gives 5.
        double factor = width / total;

        int spentWidth = (int)(factor * node.getTimeSpent());
        int estimateWidth = (int)(factor * node.getEstimate());

        int leftWidth = (int)(factor * node.getTimeLeft());

        g.setColor(Color.gray);
        g.fillRect(x, y + 1, spentWidth, height - 1);

        if (node.getTimeSpent() + node.getTimeLeft() > node.getEstimate())
        {
            // The actual time exceeded the estimate.  Color
            // for it.
            double ratio = (node.getTimeSpent() + node.getTimeLeft()) / (node.getEstimate());
            // Ratio of spent plus left to the estimate. Spent 10 plus left 3 over an estimate of 10
            // gives 1.3, which is red.
            if (ratio < 1.15)
            {
                // 100 to 115% of estimate.
                g.setColor(Color.YELLOW);
            }
            else if (ratio < 1.3)
            {
                // 115 to 130% of estimate.
                g.setColor(Color.ORANGE);
            }
            else
            {
                // 130% or more of estimate.
                g.setColor(Color.RED);
            }
        }
        else
        {
            // We're still within the budget of the estimate.  Use
            // green for that.
            g.setColor(Color.green);
        }

        g.fillRect(x + spentWidth, y + 1, leftWidth, height - 1);

        // White fills the rest up to estimateWidth, only when the two segments fall short of it.
        if (spentWidth + leftWidth < estimateWidth)
        {
            g.setColor(Color.white);
            g.fillRect(x + spentWidth + leftWidth, y + 1,
                       estimateWidth - (spentWidth + leftWidth), height - 1);
        }


        g.setColor(Color.black);
        g.drawRect(x, y, estimateWidth, height);

        if (hoverIndex == 0)
        {
            // Draw the edge box.
            g.setColor(Color.black);
            g.drawRoundRect(x - 1, y - 1, estimateWidth + 2, height + 2, 2, 2);
        }

        return true;
    }

    @Override
    protected final int partCount(Object object)
    {
        return barCount((PlanNode)object);
    }

    @Override
    protected final boolean paintParts(Graphics g, int width, int height, Object object, int hoverIndex)
    {
        return drawBar(g, width, height, (PlanNode)object, hoverIndex);
    }
}
