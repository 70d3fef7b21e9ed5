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

    protected final boolean drawIcon(Graphics g, int width, int height, PlanNode node, int hoverIndex)
    {
        // Without a bug item nothing is drawn, but true is still returned.
        if (node != null)
        {
            if (node.getItem() != null)
            {
                if (node.getItem().getWikiLink() != null)
                {
                    // With a wiki page the doc icon always shows, switching to the view icon while
                    // hovered. Without one it shows only while hovered.
                    if (hoverIndex == 0)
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
                    if (hoverIndex == 0)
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
     * One part for a bug node, otherwise none.
     */
    protected final int iconCount(PlanNode node)
    {
        return node.getItem() != null ? 1 : 0;
    }

    @Override
    protected final int partCount(Object object)
    {
        return iconCount((PlanNode)object);
    }

    @Override
    protected final boolean paintParts(Graphics g, int width, int height, Object object, int hoverIndex)
    {
        return drawIcon(g, width, height, (PlanNode)object, hoverIndex);
    }
}
