package org.jdesktop.swingx.renderer;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * A DefaultTreeRenderer is a renderer for tree cells. By default it is
 * configured with a component controller using a WrappingProvider.
 *  
 * @see org.jdesktop.swingx.renderer.WrappingProvider
 * 
 */
public class DefaultTreeRenderer extends AbstractRenderer implements TreeCellRenderer {
    
    /**
     * The context used to render the tree cells.
     */
    private CellContext<JTree> cellContext;
    
    /**
     * Instantiates a DefaultTreeRenderer with no pre-set behaviour.
     */
    public DefaultTreeRenderer() {
        // A null provider makes the superclass fall back to createDefaultComponentProvider, which
        // here returns a WrappingProvider.
        this((ComponentProvider) null);
    }
    
    /**
     * Instantiates a DefaultTreeRenderer with the given ComponentProvider.
     * 
     * @param provider the component provider to use.
     */
    public DefaultTreeRenderer(ComponentProvider provider) {
        super(provider);
        cellContext = new TreeCellContext();
    }
    
    // ---------- default provider constructors
    /**
     * Instantiates a DefaultTreeRenderer with a default component controller
     * and the given IconValue.
     * 
     * @param icon the icon to use.
     */
    public DefaultTreeRenderer(IconValue icon) {
        // Each convenience constructor builds a WrappingProvider from its arguments and passes it
        // on. The provider constructor also creates the tree context.
        this(new WrappingProvider(icon));
    }
    
    /**
     * Instantiates a DefaultTreeRenderer with a default component controller
     * and the given StringValue.
     * 
     * @param converter the string converter to use.
     */
    public DefaultTreeRenderer(StringValue converter) {
        this(new WrappingProvider(converter));
    }
    
    /**
     * Instantiates a DefaultTreeRenderer with a default component controller
     * and the given icon and string converter.
     * 
     * @param icon the icon to use.
     * @param converter the string converter to use.
     */
    public DefaultTreeRenderer(IconValue icon, StringValue converter) {
        this(new WrappingProvider(icon, converter));
    }
    
    /**
     * Instantiates a DefaultTreeRenderer with a default component controller
     * and the given icon, string converter and the "unwrap" userObject flag.
     * 
     * @see WrappingProvider#WrappingProvider(IconValue, StringValue, boolean)
     * 
     * @param icon the icon to use.
     * @param converter the string converter to use.
     * @param unwrapUserObject a flag to indicate unwrapping of the DefaultMutableTreeNode userObject.
     */
    public DefaultTreeRenderer(IconValue icon, StringValue converter, boolean unwrapUserObject) {
        this(new WrappingProvider(icon, converter, unwrapUserObject));
    }


    
    /**
     * {@inheritDoc}
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // A tree has a single column, so the column index is always 0.
        cellContext.installContext(tree, value, row, 0, selected, hasFocus, expanded, leaf);
        // Returns the filling component.
        Component rendererComponent = componentController.getRendererComponent(cellContext);
        // The same context is reused for every cell, and the returned component has already been
        // filled from it. Clearing the value keeps the context from holding on to the last
        // rendered node.
        cellContext.replaceValue(null);
        return rendererComponent;

    }


    /**
     * {@inheritDoc}
     * overridden to create a WrappingProvider by default.
     */
    @Override
    protected ComponentProvider createDefaultComponentProvider() {
        // This default provider gets no custom icon or string converter, unlike the ones built by
        // the convenience constructors.
        return new WrappingProvider();
    }


}
