package app.render;

import app.model2.PlanNode;
import app.ui.ConfigurableTreeTable;
import app.ui.HoverCellRenderer;

import com.nj.bugeye.Icons;

import java.awt.Graphics;

/**
 * Base renderer that draws a document icon for nodes.
 */
public abstract class IconRenderer
    extends HoverCellRenderer
{
    public IconRenderer(ConfigurableTreeTable t)
    {
	super(t);
    }

    protected final boolean drawIcon(Graphics g, int width, int height, PlanNode node, int selectedLevel)
    {
        // Without an attached item nothing is drawn, but true is still returned.
        if (node != null)
        {
            if (node.getItem() != null)
            {
                if (node.getItem().getWikiLink() != null)
                {
                    // With an inner item the icon shows at every level, switching to the view icon
                    // at level 0. Without one it shows only at level 0.
                    if (selectedLevel == 0)
                    {
                        // Draw the doc view icon.
                        g.drawImage(Icons.NODE_WIKI_DOC_VIEW_ICON.getImage(),
                                    1, 1, this);
                    }
                    else
                    {
                        g.drawImage(Icons.NODE_WIKI_DOC_ICON.getImage(),
                                    1, 1, this);
                    }
                }
                else
                {
                    if (selectedLevel == 0)
                    {
                        g.drawImage(Icons.NODE_WIKI_DOC_ICON.getImage(),
                                    1, 1, this);
                    }
                }
            }
        }

        return true;
    }

    /**
     * One part when an item is attached, otherwise none.
     */
    protected final int iconCount(PlanNode node)
    {
        // See if the node has a wiki doc attached.
        return node.getItem() != null ? 1 : 0;
    }

    @Override
    protected final int partCount(Object object)
    {
        return iconCount((PlanNode)object);
    }

    @Override
    protected final boolean paintParts(Graphics g, int width, int height, Object object, int selectedLevel)
    {
        return drawIcon(g, width, height, (PlanNode)object, selectedLevel);
    }
}
