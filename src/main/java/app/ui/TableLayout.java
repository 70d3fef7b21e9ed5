package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JScrollPane;

/** TableLayout Manager
 * This class lays out components in a table of rows and columns
 */
public class TableLayout implements LayoutManager{

   /** Number of rows / columns */
   int rows, columns;

   /** Horizontal and vertical gap between cells */
   int hGap, vGap; 

   /** 0 for columns index incrementing first, otherwise rows index incrementing first */
   int indexOrder; 

   /** Arrays holding total pixels for columns / rows */
   int[] widths, heights;

   /** Flag for whether the table will stretch to fit the screen */
   boolean stretchWidth = true, stretchHeight = true;

   /** Flag indicating whether the table needs to be re-rendered */
   boolean dirty;

   /** Calculated dimensions */
   Dimension preferredDim; 

   /** Last container size used for dirty flag */
   private Dimension lastSize; 

   /** Container's minimum size */
   private Dimension minimumDim; 

   /** Creates a new TableLayout Manager */
   public TableLayout( int rows, int columns, int hgp, int vgp, int io, 
         boolean sw, boolean sh ){

      this( rows, columns, hgp, vgp, io ); 
      // Store booleans
      stretchWidth = sw; 
      stretchHeight = sh; 
   }

   /** Creates a new TableLayout Manager */
   public TableLayout( int rows, int columns, int hgp, int vgp, int io ){
      this.rows = rows; 
      this.columns = columns;
      hGap = hgp;
      vGap = vgp;
      indexOrder = io;
      dirty = true; 
   }

   /** Lays out all components in the given container */
   public final void layoutContainer( Container parent ){

      // Set dirty if resized
      if( !parent.getSize().equals( lastSize ) ){
         dirty = true; 
      }
      // The size is remembered so that sizes are recomputed only on a resize or a component
      // change.
      lastSize = parent.getSize(); 

      Insets insets = parent.getInsets();
      Component[] comps = parent.getComponents();

      int rowCount = rows;
      int columnCount = columns;
      // Assume undefined dimensions
      if( rowCount == 0 ){
         // Integer division drops leftover components, which are never laid out; columns and rows
         // must not both be 0, or this divides by zero.
         rowCount = comps.length / columns;
      }
      if( columnCount == 0 ){
         columnCount = comps.length / rows;
      }

      // Does nothing unless dirty.
      computeSizes( parent, comps, rowCount, columnCount );

      // Layout all components according to table cell sizes
      int xTop = insets.top;
      for( int row = 0; row < rowCount; row++ ){
         int cellHeight = heights[row];
         int xLeft = insets.left;

         for( int col = 0; col < columnCount; col++ ){
            int cellWidth = widths[col];
            int index = cellIndex( row, col, rowCount, columnCount );
            Component comp = comps[index];

            Dimension min = comp.getMinimumSize();
            Dimension max = comp.getMaximumSize();

            float xAlign = comp.getAlignmentX();
            float yAlign = comp.getAlignmentY();

            int cWidth = cellWidth;
            if( cWidth < min.width ){
               cWidth = min.width;
            }
            int cHeight = cellHeight;
            if( cHeight < min.height ){
               cHeight = min.height;
            }
            if( cHeight > max.height ){
               cHeight = max.height; 
            }

            // cWidth is never below cellWidth, so x always ends at xLeft. Height can be capped by
            // the maximum size, and yAlign spreads the slack: a cell of 40, max 20 and yAlign 0.5
            // put y 10 below xTop.
            int x = xLeft + (int)( xAlign * ( cellWidth - cWidth ) );
            if( x < xLeft ){
               x = xLeft;
            }
            int y = xTop + (int)( yAlign * ( cellHeight - cHeight ) );
            if( y < xTop ){
               y = xTop;
            }
            comp.setBounds( x, y, cWidth, cHeight );

            // Advances by cellWidth, not cWidth, so a component wider than its cell overlaps the
            // next one.
            xLeft += cellWidth + hGap;
         }
         xTop += cellHeight + vGap;
      }
   }

   /** Gets the index into the component array for the given cell index */
   private int cellIndex( int row, int col, int rowCount, int columnCount ){
      // With columnCount 3, cell (1, 2) is index 5 for order 0; with rowCount 2, it is also index
      // 5 for other orders (2*2+1).
      if( indexOrder == 0 ){
         // Columns index increments first
         return columnCount * row + col; 
      }
      else{
         // Rows index increments first
         return rowCount * col + row; 
      }
   }

   /** Computes the sizes of all rows and columns */
   private void computeSizes( Container parent, Component[] components, int rowCount, int columnCount ){
      if( !dirty ){
         return; 
      }
      // First, create cell dimension arrays
      if( ( widths == null ) || ( columnCount != widths.length ) ){
         widths = new int[ columnCount ];
         for (int i = 0; i < widths.length; i++) {
            widths[ i ] = 10; 
         }
      }
      if( ( heights == null ) || ( rowCount != heights.length ) ){
         heights = new int[ rowCount ];
         for (int i = 0; i < heights.length; i++) {
            heights[ i ] = 10; 
         }
      }

      // Starting with one gap gives n+1 gaps for n cells, matching actualWidth.
      int width = hGap; // Total width / height incl spacing
      int height = vGap;

      double sumHeights = 0;
      double sumWidths = 0;

      float prefHeights[] = new float[ rowCount ];
      float prefWidths[] = new float[ columnCount ];

      for( int y = 0; y < rowCount; y++ ){

         // Loop over each component in the row
         int maxHeight = 0;
         float prefMaxHeight = 0f;
         float maxPrefHeight = 0;
         for (int x = 0; x < columnCount; x++) {
            int index = cellIndex( y, x, rowCount, columnCount );
            Dimension minSize = components[ index ].getMinimumSize(); 
            Dimension maxSize = components[ index ].getMaximumSize();
            Dimension preferredSize = components[ index ].getPreferredSize();
            if( preferredSize.height > prefMaxHeight ){
               prefMaxHeight = preferredSize.height;
            }
            if( maxSize.height > maxPrefHeight ){
               maxPrefHeight = maxSize.height; 
            }
            if( minSize.height  > maxHeight ){
               maxHeight = minSize.height; 
            }
         }
         // If not even one of the components can expand, set preferred to 0
         if( maxPrefHeight <= prefMaxHeight ){
            prefMaxHeight = 0f; 
         }

         prefHeights[y] = prefMaxHeight;
         sumHeights += prefMaxHeight;
         heights[y] = maxHeight;
         height += maxHeight + vGap;
      }
      for( int x = 0; x < columnCount; x++ ){

         int maxWidth = 0;
         float prefMaxWidth = 0f;
         float maxPrefWidth = 0f;
         for (int y = 0; y < rowCount; y++) { 
            int index = cellIndex( y, x, rowCount, columnCount );
            Dimension min = components[ index ].getMinimumSize();
            Dimension max = components[ index ].getMaximumSize();
            Dimension preferred = components[ index ].getPreferredSize();

            if( preferred.width > prefMaxWidth ){
               prefMaxWidth = preferred.width;
            }
            if( max.width > maxPrefWidth ){
               maxPrefWidth = max.width;
            }
            if( min.width > maxWidth ){
               maxWidth = min.width;
            }
         }
         // If not even one of the components can expand, set max pref to 0
         if( maxPrefWidth <= prefMaxWidth ){
            prefMaxWidth = 0f; 
         }

         prefWidths[x] = prefMaxWidth;
         sumWidths += prefMaxWidth;
         widths[x] = maxWidth;
         width += maxWidth + hGap;
      }

      Insets insets = parent.getInsets();
      // This local shadows the field; it is stored at the end.
      Dimension minimumDim = new Dimension(
            width + insets.left + insets.right,
            height + insets.top + insets.bottom);

      // Get container size
      Dimension containerSize = parent.getSize();
      containerSize.width -= insets.left + insets.right;
      containerSize.height -= insets.top + insets.bottom;

      // Calculate view port size
      int xInsets = 0;
      int yInsets = 0;
      Container loop = parent;
      // Uses the nearest enclosing JScrollPane's viewport extent, less the insets gathered on the
      // way up, so the table fits the visible area. Without a scroll pane, the parent's own size
      // stands.
      while( loop != null ){
         Insets in = loop.getInsets(); 
         xInsets += in.left + in.right;
         yInsets += in.top + in.bottom;

         if( loop instanceof JScrollPane ){
            // Get extent size minus the accumulated insets
            containerSize = ((JScrollPane)loop).getViewport().getExtentSize(); 
            containerSize.width -= xInsets;
            containerSize.height -= yInsets;

            break;
         }
         loop = loop.getParent();
      }

      // If the container is still smaller than minimum, set it to minimum
      if( containerSize.width < minimumDim.width ){
         containerSize.width = minimumDim.width; 
      }
      if( containerSize.height < minimumDim.height ){
         containerSize.height = minimumDim.height; 
      }

      if( stretchWidth ){
         if( width < containerSize.width ){

            // Adjust widths to conform to preferred sizes
            for (int i = 0; i < prefWidths.length; i++) {
               // Extra space is split by preferred width, e.g. an extra 100 with prefs 30 and 10
               // adds 75 and 25. A zero sum gives NaN, which fails the test, so nothing is added.
               // Truncation can leave a few pixels unused.
               double ratio = ( prefWidths[i] / sumWidths );
               if( ratio > 0 && ratio <= 1.0 ){
                  int add = (int)( ratio * ( containerSize.width - width ) );
                  widths[i] += add;
               }
            }
         }
      }
      if( stretchHeight ){
         if( height < containerSize.height ){
            // Adjust heights to conform to preferred sizes
            for (int j = 0; j < prefHeights.length; j++) {
               double av = ( prefHeights[j] / sumHeights );
               if( av > 0 && av <= 1.0 ){
                  heights[j] += (int)( av * ( containerSize.height - height ) );
               }
            }
         }
      }

      // The preferred size is taken from the stretched sizes, so it follows the container size.
      int actualWidth = ( columnCount + 1 ) * hGap;
      int actualHeight = ( rowCount + 1 ) * vGap;

      for (int i = 0; i < columnCount; i++) {
         actualWidth += widths[i];
      }

      for (int i = 0; i < rowCount; i++) {
         actualHeight += heights[i];
      }

      this.minimumDim = minimumDim;
      this.preferredDim = 
         new Dimension( actualWidth + insets.left + insets.right,
               actualHeight + insets.top + insets.bottom );
      dirty = false; 
   }

   /**
    * Any component change forces a recompute on the next layout.
    */
   public final void addLayoutComponent( String name, Component comp ){
      // Nothing stored, but set dirty
      dirty = true; 
   }


   public final void removeLayoutComponent( Component comp ){
      // Nothing stored
      dirty = true; 
   }

   public final Dimension preferredLayoutSize( Container parent ){
      // Only the first query lays out; later calls return the size from the most recent layout.
      if( preferredDim == null ){
         layoutContainer( parent ); 
      }
      return preferredDim; 
   }

   public final Dimension minimumLayoutSize( Container parent ){
      if( minimumDim == null ){
         layoutContainer( parent ); 
      }
      return minimumDim; 
   }
}
