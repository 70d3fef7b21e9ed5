package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hides the splash dialog when it is clicked.
 */
class DismissListener extends MouseAdapter{

   private final SplashDialog dialog; 

   DismissListener( SplashDialog dialog ){
      this.dialog = dialog; 
   }

   @Override
   public final void mouseClicked( MouseEvent e ){
      dialog.setVisible( false ); 
   }
}
