/*
 * A fixed, borderless, see-through toolbar: style 3 makes it vertical, style 2 right-aligns it,
 * and other values keep the horizontal default.
 */
package app.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JToolBar;

public class ToolBar extends JToolBar{
   public ToolBar( int style ){
      super(); 

      setFloatable( false ); 
      setBorder( BorderFactory.createEmptyBorder() ); 

      setBackground( Color.white ); 
      // Because it is not opaque, the white background is not painted.
      setOpaque( false ); 

      // Style 3: vertical bar
      if( style == 3 ){
         setOrientation( JToolBar.VERTICAL );
      }
      // Style 2: right-aligned bar
      if( style == 2 ){
         setAlignmentX( RIGHT_ALIGNMENT ); 
      }
   }
}
